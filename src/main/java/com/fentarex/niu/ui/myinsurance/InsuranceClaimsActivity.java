/*
 * Shows the claims instructions with a tappable link at the end and a button that dials the
 * support line after a confirmation dialog. The text is built once in onCreate, after the views
 * are looked up.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;

public class InsuranceClaimsActivity extends CommonActivity{

    private TextView claimsTextView;
    private TextView callPhoneButton;
    public InsuranceClaimsActivity() {
        super("InsuranceClaimsActivity", R.string.insurance_claims_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_claims_activity);

        setSlideFinishEnable(false);

        initViews();

        setupClaimsText();
    }

    private void initViews(){
        claimsTextView = (TextView) findViewById(R.id.tv_claims_text1);
        callPhoneButton = (TextView) findViewById(R.id.btn_call_phone);
    }

    /**
     * The plain text7 is followed by text8 wrapped in a CustomClickableSpan, so only the appended
     * part reacts to taps.
     */
    private void setupClaimsText(){
        String text7 = getResources().getString(R.string.insurance_claims_text7);
        String text8 = getResources().getString(R.string.insurance_claims_text8);
        SpannableString linkText = new SpannableString(text8);
        linkText.setSpan(new CustomClickableSpan(text8,this,null,null),0,text8.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        claimsTextView.setText(text7);
        claimsTextView.append(linkText);
        // Without LinkMovementMethod, the TextView would not send taps to the clickable span.
        claimsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        callPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallConfirmDialog();
            }
        });
    }
    /**
     * The call happens only if the user confirms. Closing the dialog any other way makes no call.
     */
    private void showCallConfirmDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("呼叫确认");
        dialog.setMessage("即将呼叫客服电话\n" + "00000-0");
        dialog.setConfirmButton(getString(R.string.device_friend_call_positive), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View view, DialogInterface dlg) {
                Intent mIntent = new Intent();
                // ACTION_CALL dials right away instead of opening the dialer, so it needs the
                // CALL_PHONE permission at runtime. The dialog is dismissed after the call
                // activity is started.
                mIntent.setAction(Intent.ACTION_CALL);
                mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                mIntent.setData(Uri.parse("tel:00000-0"));
                startActivity(mIntent);
                dlg.dismiss();
            }
        });
        dialog.show();
    }
}
