/*
 * Shows a package's image, name, price and struck-through original price from the launching
 * intent, then adds one radio button per cached device. On buy, the checked button's id leads back
 * to the matching device. Its udid is saved in the BuyInsuranceData singleton and sent with the
 * price and type extras to InsurancePaymentActivty. The devices field and the radio ids must stay
 * aligned between onCreate and onClick.
 */
package com.fentarex.niu.ui.myinsurance.buychasechannel;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.BuyInsuranceData;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.DeviceHelper;

import java.util.List;

/**
 * 保险套餐详情（extras img, pack, type, old_money, money 来自 InputActivationInsuranceActivity）：
 * 选择投保车辆后购买，进入 InsurancePaymentActivty.
 */
public class BuyPackageDetailsActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = BuyPackageDetailsActivity.class.getSimpleName();

    private RadioGroup carGroup;
    private List<DeviceConfig> devices;
    private int type;
    private double money;
    private double oldMoney;

    public BuyPackageDetailsActivity() {
        super(TAG, R.string.insurance_buy_package_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_buy_package_activity);
        setSlideFinishEnable(false);
        AppContext.getInstance().addActivity(this);

        Intent intent = getIntent();
        // A missing extra gives 0 for the type and for both prices.
        type = intent.getIntExtra("type", 0);
        money = intent.getDoubleExtra("money", 0);
        oldMoney = intent.getDoubleExtra("old_money", 0);

        ImageView packageImage = (ImageView) findViewById(R.id.iv_package);
        MyUIL.displayImageWithPlaceHolder(intent.getStringExtra("img"), packageImage, R.drawable.vip_pack_gold_image, null);
        ((TextView) findViewById(R.id.tv_pack)).setText(intent.getStringExtra("pack"));
        ((TextView) findViewById(R.id.tv_money)).setText(getString(R.string.insurance_buy_money, String.valueOf(money)));
        TextView oldMoneyText = (TextView) findViewById(R.id.tv_old_money);
        oldMoneyText.setText(getString(R.string.insurance_buy_money, String.valueOf(oldMoney)));
        // setFlags replaces all the paint's flags with exactly strike-through plus anti-aliasing.
        oldMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        carGroup = (RadioGroup) findViewById(R.id.rg_car);
        devices = UserMemoryCache.getInstance().getDevices();
        for (int i = 0; i < devices.size(); i++) {
            RadioButton carButton = new RadioButton(this);
            // Ids are index + 1, so each button has a positive id and 0 or less can only mean
            // nothing is checked. The third device, i = 2, gets id 3.
            carButton.setId(i + 1);
            carButton.setText(DeviceHelper.formatName(devices.get(i)));
            carGroup.addView(carButton);
        }
        findViewById(R.id.tv_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int checked = carGroup.getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked, so a purchase cannot go ahead without a
        // vehicle.
        if (checked <= 0) {
            showToast(R.string.insurance_choose_car, 0);
            return;
        }
        // Subtracting 1 turns the id back into the list index: id 3 gives devices.get(2).
        String udid = devices.get(checked - 1).getUdid();
        // The udid is kept in the singleton as well as sent as an extra, so later screens can read
        // it from either.
        BuyInsuranceData.getInstance().setUdid(udid);

        Intent intent = new Intent();
        intent.putExtra("udid", udid);
        intent.putExtra("money", money);
        intent.putExtra("type", type);
        intent.putExtra("old_money", oldMoney);
        intent.setClass(this, InsurancePaymentActivty.class);
        startActivity(intent);
    }
}
