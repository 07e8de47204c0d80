/*
 * Gets a device's guardian list and hands it to the caller's listener, with the source flagged as
 * 1 for server data and 0 for local data. Without a network, the locally stored list is returned
 * at once. With a network, the server request uses the uid and token held in UserMemoryCache. A
 * normal response is saved through GuardianManager, reordered so the owner comes first, and
 * delivered. An abnormal response or a network error first goes to the listener, then to the
 * default handling if the listener declines it, and the local list is delivered afterwards.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.Guardian;
import com.fentarex.niu.entity.GuardianList;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.GuardianManager;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuardianDataRequest extends BaseDataRequest {
	private static final String logTag = GuardianDataRequest.class.getSimpleName();
	
	/**
	 * Shared by the success path, which batch-saves the list, and by getLocalList, which reads it
	 * back, so what the server returns becomes the offline fallback.
	 */
	private GuardianManager guardianManager = new GuardianManager();
	
	public GuardianDataRequest(Context context, Class classOfCallback) {
		super(context, classOfCallback);
	}
	
	/**
	 * 获取设备的监护人，主人排在第一位，异步回调结果；没有网络时取本地数据
	 */
	public void getList(String udid, CareDataRequestListener<GuardianList> listener) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		
		if (!isNetworkAvailable()) {
			Logger.debug(logTag, "没有网络，取本地数据");
			GuardianList list = getLocalList(udid);
			
			// The second argument 0 marks the list as local data; the server path passes 1.
			listener.onNormalResponse(list, 0);
			
			return ;
		}
				
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("udid", udid);
		valuesMap.put("uid", cache.getUid());
		valuesMap.put("token", cache.getToken());
		
		String requestUrl = "https://api.tracker.example/user/owner?udid={udid}&uid={uid}&token={token}";
		getRequestTemplate().getForObject(requestUrl, GuardianList.class,
				new DefaultHttpListener(getContext()) {
					@Override
					protected void onResponseNormal(Object response) {
						handleOwnerList((GuardianList) response);
					}
					
					@Override
					protected void onResponseUnnormal(Object response) {
						GuardianList result = (GuardianList) response;
						
						handleOwnerAbnormal(result);
					}
					
					protected void handleOwnerList(GuardianList list) {
						// The list is saved in the order the server sent it, before the owner is
						// moved to the front, so local reads return the unsorted order.
						guardianManager.batchSave(udid, list.getOwner());
						
						if (list.getOwner() != null) {
							// Guardians whose owner flag is 1 go to index 0 and all others are
							// appended. Example: [A, B(owner), C] becomes [B, A, C]. With several
							// owners, the last one met ends up first.
							List<Guardian> guardians = new ArrayList<Guardian>(list.getOwner().size());
							for (Guardian guardian : list.getOwner()) {
								if (guardian.getOwner() == null
										|| guardian.getOwner().intValue() != 1) {
									guardians.add(guardian);
								} else {
									// 让主人处于列表的第一位
									guardians.add(0, guardian);
								}
							}
							
							list.setOwner(guardians);
						}
						
						listener.onNormalResponse(list, 1);
					}
					
					protected void handleOwnerAbnormal(GuardianList result) {
						// When the listener returns false, it has not handled the abnormal result,
						// so the default listener handling runs. The local fallback list is
						// delivered either way.
						if (!listener.onAbnormalResponse(result, 1)) {
							super.onResponseUnnormal(result);
						}
						
						GuardianList list = getLocalList(udid);
						listener.onNormalResponse(list, 0);
					}
					
					
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!listener.onErrorResponse(DataRequestException.fromVolleyError(error), 1)) {
							super.onErrorResponse(error);
						}
						
						GuardianList list = getLocalList(udid);
						listener.onNormalResponse(list, 0);
					}
					
				}, valuesMap);
	}
	
	private GuardianList getLocalList(String udid) {
		// Builds a list that looks like a server reply, with code 200 and the stored guardians, so
		// callers can treat offline data like a normal response.
		GuardianList list = new GuardianList();
		list.setCode(200);
		List<Guardian> ownerList = guardianManager.findByUdid(udid);
		list.setOwner(ownerList);
		
		return list;
	}
}
