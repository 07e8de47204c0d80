/*
 * Collects a message on the second LoseModel screen and sends it, with the device udid and a phone
 * number, as a lock request through FindMyPhoneRequest.lockPhone. The keyboard action and the
 * confirm button both go through submitLockRequest, which fills in defaults before calling
 * requestLockPhone. On success a dialog that cannot be cancelled closes LoseModelActivity,
 * LoseModelOneActivity and this activity through MyScreenManager. On error a dialog shows the
 * failure text and the screen stays open.
 */
package com.fentarex.niu.ui.device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.FindMyPhoneRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.StringUtils;

public class LoseModelTwoActivity extends CommonActivity
{
	private final static String logTag = LoseModelTwoActivity.class.getSimpleName();
	
	/**
	 * Both values come from the launching intent in initViews and are passed unchanged to every
	 * lock request; udid is not checked and may be null.
	 */
	private String udid;
	private String phoneNumber;
	
	private EditText inputEditText;
	public LoseModelTwoActivity()
	{
		super(logTag, R.string.lose_model_two_process, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lose_model_two_activity);
		
		initViews();
	}
	
	private void initViews()
	{
		udid = this.getIntent().getStringExtra("udid");
		phoneNumber = this.getIntent().getStringExtra("LoseModel.phoneNumber");
		// The phone number falls back from the intent extra to the cached user's phone, then to an
		// empty string, so requestLockPhone never receives a null phone number.
		if(StringUtils.isBlank(phoneNumber))
		{
			phoneNumber = UserMemoryCache.getInstance().getUser().getPhone();
		}
		if(phoneNumber == null)
		{
			phoneNumber = "";
		}
		inputEditText = (EditText)findViewById(R.id.lost_model_etTwo);
		final Button sureBtn = (Button)findViewById(R.id.lose_model_btnSure);
		
		// Any editor action id submits, not only a done or send action; returning false lets the
		// keyboard's default handling run as well.
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2)
			{
				submitLockRequest();
				return false;
			}
		});
		sureBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitLockRequest();
			}
			
		});
	}
	
	/**
	 * Reads the trimmed input; a blank entry is replaced by the lose_model_hintTwo string, so the
	 * request always carries a non-empty message.
	 */
	private void submitLockRequest()
	{
		String inputEditText1;
		inputEditText1 = inputEditText.getText().toString().trim();
		if(StringUtils.isBlank(inputEditText1))
		{
			inputEditText1 = getString(R.string.lose_model_hintTwo);
		}
		requestLockPhone(udid, phoneNumber, inputEditText1);
	}
	
	private void requestLockPhone(String udid,String phoneNumber,String msg)
	{
		// A new request object is built on each submit, so each tap sends its own request.
		FindMyPhoneRequest request = new FindMyPhoneRequest(this, LoseModelTwoActivity.class);
		request.lockPhone(udid,phoneNumber,msg, new DataRequestListener<BaseResponse>()
				{
			
					@Override
					public void onSuccessResponse(BaseResponse response, int requestType)
					{
						// The success dialog cannot be dismissed by back or an outside touch, so
						// the user must press the positive button, which is what closes the flow.
						final CommonDialog confirmDialog = new CommonDialog(LoseModelTwoActivity.this);
						confirmDialog.setMessage(getString(R.string.lose_model_open));
						confirmDialog.setCancelable(false);
						confirmDialog.setPositiveButton(new CommonDialog.OnClickListener()
						{
							@Override
							public void onClick(View v, DialogInterface dialog)
							{
								dialog.dismiss();
								// Finishing the two earlier LoseModel activities before this one
								// leaves no screen of the flow on the back stack.
								MyScreenManager.getInstance().finishActivity(LoseModelActivity.class);
								MyScreenManager.getInstance().finishActivity(LoseModelOneActivity.class);
								LoseModelTwoActivity.this.finish();
							}
						});
						confirmDialog.show();
					}
			
					@Override
					public boolean onErrorResponse(DataRequestException error, int requestType)
					{
						// The error dialog is also not cancellable; onErrorResponse returns false
						// to the request listener.
						final CommonDialog confirmDialog = new CommonDialog(LoseModelTwoActivity.this);
						confirmDialog.setMessage(getString(R.string.lose_model_sent_request_fail));
						confirmDialog.setCancelable(false);
						confirmDialog.show();
						return false;
					}
				});
	}
	
	
}
