/*
 * Lists friends with a checkbox on each row and turns a tap on a checkbox into a server request:
 * checking calls the agree endpoint and unchecking calls the deny endpoint. A box starts checked
 * only when the friend's ss value is 1. On success the new state, 1 or 0, is written through
 * DeviceManager.updateFriendSs. If the pre-check refuses the request, the server answers with a
 * failure, or Volley reports an error, the box is set back to the state it had before the tap.
 */
package com.fentarex.niu.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;
import java.util.List;

public class PhoneShareItemAdapter extends ArrayAdapter<Friend> {

    private static final String TAG = PhoneShareItemAdapter.class.getSimpleName();

    /**
     * Local store that gets the friend's new ss value after the server accepts a change.
     */
    private DeviceManager deviceManager = new DeviceManager();

    private LayoutInflater inflater;
    private Context context;

    public PhoneShareItemAdapter(Context context, List<Friend> friends) {
        super(context, 0, 0, friends);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Friend friend = getItem(position);
        final ViewHolder holder;
        // View lookups run only when a row is inflated; recycled rows take their holder back from
        // the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.setting_phone_share_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.setting_phone_share_tvName);
            holder.photoView = (ImageView) convertView.findViewById(R.id.setting_phone_share_ivPhoto);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.setting_phone_share_check);
            holder.lineView = convertView.findViewById(R.id.setting_phone_share_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The divider is hidden only on the first row, so lines appear between rows but not above
        // the list.
        if (position == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(UserHelper.formatFriendName(friend));
        UserHelper.displayFriendCenteredPhoto(friend.getPhoto(), holder.photoView);
        // ss is a nullable Integer; null or any value other than 1 shows the box unchecked.
        if (friend.getSs() != null && friend.getSs() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Rebound on every getView because a recycled row still carries the previous friend's
        // listener; setChecked above fires no click listener, so redrawing sends no request.
        bindCheckListener(friend, holder.checkBox);

        return convertView;
    }

    private void bindCheckListener(final Friend friend, final CheckBox checkBox) {
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.verbose(TAG, "friend name = " + friend.getName() + ", checkbox = " + checkBox.isChecked());
                // When the click listener runs, isChecked already holds the state the tap
                // produced.
                updateFriendStatus(friend, checkBox, checkBox.isChecked());
            }
        });
    }

    private void updateFriendStatus(final Friend friend, final CheckBox checkBox, boolean checkedStatus) {
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        String checkedUrl = "https://api.service.example/friend/agree?uid={uid}&token={token}&friend={friend}";
        boolean denied = false;
        final int checkedStatusFlag;

        // Unchecking switches to the deny endpoint with flag 0; checking keeps the agree endpoint
        // with flag 1.
        if (!checkedStatus) {
            checkedUrl = "https://api.service.example/friend/deny?uid={uid}&token={token}&friend={friend}";
            denied = true;
            checkedStatusFlag = 0;
        } else {
            checkedStatusFlag = 1;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", memoryCache.getUid());
        params.put("token", memoryCache.getToken());
        // Unlike the bind screen, this code puts the token into params directly.
        params.put("friend", friend.getUid());

        // value that restores the checkbox when the request fails
        final boolean deniedFinal = denied;

        new RequestTemplate(PhoneShareActivity.class.getName()).getForObject(checkedUrl,  BaseResponse.class,
                new DefaultHttpListener(getContext()) {

                    @Override
                    protected void onResponseNormal(Object obj) {
                        BaseResponse response = (BaseResponse) obj;
                        handleSuccess(response);
                    }

                    @Override
                    protected void onResponseUnnormal(Object obj) {
                        BaseResponse response = (BaseResponse) obj;
                        handleFailure(response);
                    }

                    @Override
                    public boolean onPreRequest() {
                        // When the listener's pre-check returns false, the tap is reverted right
                        // away.
                        boolean canRequest = super.onPreRequest();
                        if (!canRequest) {
                            checkBox.setChecked(deniedFinal);
                        }
                        return canRequest;
                    }

                    protected void handleSuccess(BaseResponse response) {
                        // For example, unchecking a friend writes 0 under that friend's fid.
                        deviceManager.updateFriendSs(friend.getFid(), checkedStatusFlag);
                    }

                    protected void handleFailure(BaseResponse response) {
                        super.onResponseUnnormal(response);
                        // For example, after an uncheck deniedFinal is true, so a failed deny
                        // request checks the box again.
                        checkBox.setChecked(deniedFinal);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        checkBox.setChecked(deniedFinal);
                    }
                }, params);
    }

    static class ViewHolder {
        ImageView photoView;
        TextView nameView;
        CheckBox checkBox;
        View lineView;
    }
}
