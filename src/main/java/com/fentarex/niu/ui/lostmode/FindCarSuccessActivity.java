/*
 * Screen shown once the car is found, with two actions. "Finish" calls AppContext.exit, starts
 * HomeActivity, finishes this screen and then asks MyScreenManager to finish all activities.
 * "Start safe check" fetches the safe-check result for the udid extra through EbicycleDataRequest.
 * On success it opens SafeCheckNewActivity with the udid and the result. initViews registers this
 * screen with AppContext before wiring the two click targets.
 */
package com.fentarex.niu.ui.lostmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.entity.SafeCheckObject;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.vehicle.safeCheck.SafeCheckNewActivity;

public class FindCarSuccessActivity extends CommonActivity implements View.OnClickListener{
    private TextView finishView;
    private TextView safeCheckView;
    private String udid;
    public FindCarSuccessActivity() {
        super("FindCarSuccess", null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_car_success_activity);
        initViews();
    }
    private void initViews(){
        udid = getIntent().getStringExtra("udid");
        // Adds this activity to AppContext's activity list through addActivity.
        AppContext.getInstance().addActivity(this);
        finishView = (TextView) findViewById(R.id.tv_finish);
        finishView.setOnClickListener(this);
        safeCheckView = (TextView) findViewById(R.id.tv_start_safe_check);
        safeCheckView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_finish:
                AppContext.getInstance().exit();
                // startActivity only queues the launch, so HomeActivity is created after this
                // click handler has run all four calls.
                startActivity(new Intent(this,HomeActivity.class));
                finish();
                MyScreenManager.getInstance().finishAllActivities();
                break;
            case R.id.tv_start_safe_check:
                EbicycleDataRequest dataRequest = new EbicycleDataRequest(this,HomeActivity.class);
                dataRequest.getSafeCheckResult(udid, new DataRequestListener<SafeCheckObject>() {

                    @Override
                    public void onSuccessResponse(SafeCheckObject data, int id) {
                        Intent intent = new Intent(FindCarSuccessActivity.this, SafeCheckNewActivity.class);
                        // Reads the outer field explicitly because this code runs in the anonymous
                        // listener.
                        intent.putExtra("udid", FindCarSuccessActivity.this.udid);
                        // The fetched result is passed as the "checkResult" extra, so
                        // SafeCheckNewActivity gets it without a second request. For this putExtra
                        // call to compile, SafeCheckObject must be Parcelable or Serializable.
                        intent.putExtra("checkResult", data);
                        FindCarSuccessActivity.this.startActivity(intent);
                    }

                    @Override
                    public boolean onErrorResponse(DataRequestException volleyError, int id) {
                        // Returns false and opens nothing, so after a failed fetch the user stays
                        // on this screen.
                        return false;
                    }

                }, true);
                break;
        }
    }
}
