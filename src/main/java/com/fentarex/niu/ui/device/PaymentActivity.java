/*
 * Lets the user pay for a device recharge with Alipay or WeChat Pay. onCreate reads udid, amount
 * and product id from the intent, and a click on either payment layout builds the same parameter
 * map with a different mode and asks the pay link endpoint for provider-specific data. WeChat data
 * is turned into a PayReq and sent through MyWXAPI; Alipay data is paid on a background thread
 * whose result string is posted to payHandler on the main thread. A success status from Alipay
 * triggers refreshExpire, which stores the new expiry through DeviceManager.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.AlipayData;
import com.fentarex.niu.entity.AlipayResult;
import com.fentarex.niu.entity.ExpireResponse;
import com.fentarex.niu.entity.RechargeInfo;
import com.fentarex.niu.entity.WeixinPayData;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.widget.toastcompat.ToastCompat;
import com.fentarex.niu.wxapi.MyWXAPI;

import java.util.HashMap;

public class PaymentActivity extends CommonActivity implements View.OnClickListener
{
	private final static String logTag = PaymentActivity.class.getSimpleName();
	
	/**
	 * Filled in onCreate from the intent; amount defaults to 0.0 and productId to 0 when the
	 * extras are missing.
	 */
	private String udid = null;
	private Float amount = null;
	private Integer productId = null;
	
	public PaymentActivity()
	{
		super(logTag, R.string.device_recharge_payment_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.verbose(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_recharge_payment_activity);

		// 读取参数
		Intent intent = this.getIntent();
		udid = intent.getStringExtra("udid");
		amount = intent.getFloatExtra("amount", 0.0f);
		productId = intent.getIntExtra("pid", 0);
		
		bindViews();
	}
	
	private void bindViews()
	{
		int layoutIds[] = new int[]{
				R.id.payment_layoutZhifubao, 
				R.id.payment_layoutWeixin, 
				};
		for(int layoutId: layoutIds)
		{
			findViewById(layoutId).setOnClickListener(this);
		}
		
		TextView amountTextView = (TextView) findViewById(R.id.recharge_tvAmount);
		// Float.toString shows the amount as the intent sent it, e.g. 12.5 prints as "12.5", with
		// no currency formatting.
		amountTextView.setText(amount.toString());
	}

	@Override
	public void onClick(View view)
	{
		// Only the two layouts registered in bindViews start a payment; any other id is logged as
		// a warning.
		switch (view.getId())
		{
		case R.id.payment_layoutZhifubao:
		{
			Logger.verbose(logTag, "onClick at zhifubao "); 
			payWithAlipay();
		}
			break;
		case R.id.payment_layoutWeixin:
		{
			Logger.verbose(logTag, "onClick at weixin "); 
			payWithWeixin();
		}
			break;
		default:
			Logger.warn(logTag, "Unknown: " + view.getId()); 
		}
	}
	
	private void payWithWeixin()
	{
		HashMap<String, String> params = buildPayParams(String.valueOf(RechargeInfo.PAY_MODE_WEIXIN));
		if (params != null)
		{
			// The braced names in the URL match the keys that buildPayParams puts into params:
			// udid, uid, token, type and mode.
			String url = "https://api.service.example/pay/link?udid={udid}&uid={uid}&token={token}&type={type}&mode={mode}"; 
			newRequestTemplate().getForObject(url, WeixinPayData.class, new DefaultHttpListener(this)
			{
				@Override
				protected void onResponseNormal(Object response)
				{
					handleWeixinPayData((WeixinPayData) response);
				}

				protected void handleWeixinPayData(WeixinPayData weixinPayData)
				{
					// Each field of the server's WeixinPayData is copied into the PayReq; the
					// timestamp is converted to a string because PayReq stores it as text.
					PayReq request = new PayReq();
					request.appId = weixinPayData.getAppid();
					request.partnerId = weixinPayData.getPartnerid();
					request.prepayId = weixinPayData.getPrepayid();
					request.nonceStr = weixinPayData.getNoncestr();
					request.timeStamp = String.valueOf(weixinPayData.getTimestamp());
					request.packageValue = weixinPayData.getPackageValue();
					request.sign = weixinPayData.getSign();
					// The udid rides along in extData, so the device id travels with the request.
					request.extData = udid;
					Logger.debug(logTag, "拉起微信支付");
					// No result is handled here; this method only sends the request.
					MyWXAPI.getWXAPI().sendReq(request);
				}

			}, params);
		}
	}
	
	private void payWithAlipay()
	{
		HashMap<String, String> params = buildPayParams(String.valueOf(RechargeInfo.PAY_MODE_ZHIFUBAO));
		if (params != null)
		{
			String url = "https://api.service.example/pay/link?udid={udid}&uid={uid}&token={token}&type={type}&mode={mode}"; 
			newRequestTemplate().getForObject(url,AlipayData.class, new DefaultHttpListener(this)
			{

				@Override
				protected void onResponseNormal(Object response)
				{
					handleAlipayData((AlipayData) response);
				}

				protected void handleAlipayData(AlipayData alipayData)
				{
					final String args = alipayData.getArgs();
					// PayTask.pay blocks until the payment ends, so it runs on a new thread and
					// the result goes back through payHandler.
					Runnable payRunnable = new Runnable()
					{

						@Override
						public void run()
						{
							PayTask alipay = new PayTask(PaymentActivity.this);
							String result = alipay.pay(args);

							// 将支付结果传回主线程
							Message msg = new Message();
							// what = 1 is the only code payHandler acts on; the raw result string
							// travels in obj.
							msg.what = 1;
							msg.obj = result;
							payHandler.sendMessage(msg);
						}
					};

					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			}, params);
		}

	}
	
	/**
	 * Both payment methods use the same map, and the pay mode is the only value that differs; type
	 * carries the product id as text, e.g. "0" when no pid extra was given.
	 */
	private HashMap<String, String> buildPayParams(String payMode)
	{
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", cache.getUid());
		params.put("udid", udid);
		params.put("token", cache.getToken());
		params.put("type", String.valueOf(productId));
		params.put("mode", payMode);
		return params;
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so handleMessage runs
	 * on that thread's looper, which lets handlePayResult show toasts.
	 */
	private Handler payHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				// The raw Alipay result string is parsed by AlipayResult before the status is
				// checked.
				AlipayResult alipayResult = new AlipayResult((String) msg.obj);
				handlePayResult(alipayResult);
				break;
			}
			default:
				break;
			}
		}

	};
	
	private void handlePayResult(AlipayResult payResult)
	{
		String resultInfo = payResult.getResult(); 
		Logger.debug(logTag,resultInfo);
		String resultStatus = payResult.getResultStatus();
		// "9000" is treated as success: a long toast is shown and the expiry is fetched again from
		// the server.
		if (TextUtils.equals(resultStatus, "9000"))
		{
			ToastCompat.makeText(this, getString(R.string.device_payment_success), Toast.LENGTH_LONG).show();
			
			// 重新获取使用期限
			refreshExpire();
		}
		else
		{
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000” 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			if (TextUtils.equals(resultStatus, "8000"))
			{
				// The pending status only shows a toast; the expiry is not refreshed in this case.
				ToastCompat.makeText(this, getString(R.string.device_payment_result_confirming), Toast.LENGTH_SHORT).show();
			} else
			{
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
				ToastCompat.makeText(this, getString(R.string.device_payment_failure), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Uses the same uid, udid and token as the payment request but no type or mode, and the life
	 * endpoint answers with the device's expiry.
	 */
	private void refreshExpire()
	{
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", cache.getUid());
		params.put("udid", udid);
		params.put("token", cache.getToken());
		
		String url = "https://api.service.example/pay/life?udid={udid}&uid={uid}&token={token}"; 
		newRequestTemplate().getForObject(url, ExpireResponse.class, new DefaultHttpListener(this)
		{
			@Override
			protected void onResponseNormal(Object response)
			{
				handleExpireResponse((ExpireResponse) response);
			}
			
			protected void handleExpireResponse(ExpireResponse expireResponse)
			{
				// The new expiry is written through DeviceManager under this udid and logged as a
				// formatted date.
				DeviceManager manager = new DeviceManager();
				manager.updateExpire(udid, expireResponse.getExpire());
				Logger.debug(logTag, "使用期限更新为：" + DataFormat.toDate(expireResponse.getExpire()));
			}
			
		}, params);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Page start and end are reported to TCAgent in onResume and onPause under the same page
		// name, so each visible period is paired.
		TCAgent.onPageStart(this, getResources().getString(R.string.PaymentActivity_text));
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		TCAgent.onPageEnd(this, getResources().getString(R.string.PaymentActivity_text));
	}
}
