/*
 * Lets the user type a place, searches for it with Baidu city POI search in the device's weather
 * city, and returns the chosen place to the caller. Each text change either starts a new search
 * or, when the field is empty, shows the saved destination history from the NAVIGATE_ADDRESS
 * preferences. Both paths feed the same AddressAdapter, which shows its icon only for history
 * rows. Search answers arrive asynchronously in onGetPoiResult. Picking a row puts the name,
 * address, location and typed text on the result intent and finishes the activity.
 */
package com.fentarex.niu.ui.vehicle.navigateSend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 输入位置界面
 */
public class SelectPointAddressActivity extends CommonActivity implements OnGetPoiSearchResultListener {

    private DeviceConfig deviceConfig;

    private EditText inputView;
    private String pointText;
    private String inputAddress;
    private String udid;

    private ListView listView;
    private SharedPreUtils prefs;

    private TextView errorView;

    private PoiSearch poiSearch;
    private List<PoiInfo> poiList;

    private AddressAdapter adapter;

    public SelectPointAddressActivity() {
        super("SelectPointAddressActiv", null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_point_address_activity);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // destroy pairs with the PoiSearch.newInstance call made in initViews.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        super.onDestroy();
    }

    private void initViews() {
        udid = getIntent().getStringExtra("udid");
        pointText = getIntent().getStringExtra("point");
        inputAddress = getIntent().getStringExtra("inputAddress");

        // Opens the same preferences file that NavigateSendActivity writes the history to.
        prefs = new SharedPreUtils(SelectPointAddressActivity.this, "NAVIGATE_ADDRESS");
        poiList = new ArrayList<>();

        deviceConfig = UserMemoryCache.getInstance().getDevice(udid);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        errorView = (TextView) findViewById(R.id.tv_error);

        // The adapter starts on the empty poiList; later updates replace its list rather than
        // adding to this one.
        listView.setAdapter(adapter = new AddressAdapter(this, poiList));

        inputView = (EditText) findViewById(R.id.edt_input);
        // Text is restored before the watcher is attached, so this does not fire a search; the
        // explicit searchPoi call below does.
        inputView.setText(inputAddress);
        inputView.setSelection(inputView.getText().length());

        // When the restored text is empty, onGetPoiResult ignores the answer, so the history shown
        // in initListeners stays.
        searchPoi(1);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                Log.i("SelectPointAddressActiv", "onTextChanged: "
                        + inputView.getText().toString());
                // Clearing the field switches back to history and hides any not-found message left
                // by a previous search.
                if (TextUtils.isEmpty(inputView.getText().toString())) {
                    showHistory();
                    if (errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }
                } else {
                    searchPoi(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Focus and the soft keyboard are requested 300 ms after setup, through a Handler on the
        // main looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.setFocusable(true);
                inputView.setFocusableInTouchMode(true);
                inputView.requestFocus();

                InputMethodManager inManager = (InputMethodManager) inputView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inManager.showSoftInput(inputView, 0);
            }
        }, 300);
    }

    private void initListeners() {
        // History is shown at start only when no earlier search text was passed in; otherwise the
        // search started in initViews fills the list.
        if (TextUtils.isEmpty(inputAddress)) {
            showHistory();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the adapter's current list, so a tap returns either a history entry or a
                // search hit, depending on what is shown; the size check ignores positions beyond
                // that list.
                List<PoiInfo> infoList = adapter.getAddressList();
                if (infoList != null && infoList.size() > i) {
                    PoiInfo info = infoList.get(i);
                    // Result data goes on the launching intent, under the keys that
                    // NavigateSendActivity.onActivityResult reads.
                    Intent intent = getIntent();
                    intent.putExtra("inputAddress", inputView.getText().toString().trim());
                    intent.putExtra("pointName", info.name);
                    intent.putExtra("pointAddress", info.address);
                    intent.putExtra("location", info.location);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    private void showHistory() {
        //展示历史记录
        List<PoiInfo> infoList = new ArrayList<PoiInfo>();
        // Each stored entry becomes a PoiInfo; pointLat and pointLng must be parseable numbers,
        // because Double.parseDouble throws otherwise.
        List<Map<String, String>> data = prefs.getDataList("NAVIGATE_ADDRESS_LIST");
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                Map<String, String> itemData = data.get(i);
                PoiInfo info = new PoiInfo();
                info.name = itemData.get("pointName");
                info.address = itemData.get("pointAddress");
                double latitude = Double.parseDouble(itemData.get("pointLat"));
                double longitude = Double.parseDouble(itemData.get("pointLng"));
                info.location = new LatLng(latitude,longitude);
                infoList.add(info);
            }
        }
        // History rows show the icon; a search result turns it off again.
        adapter.isShowImageType(true);
        adapter.setAddressList(infoList);
        adapter.notifyDataSetChanged();
    }

    /**** 百度地图检索 ****/
    private void searchPoi(int page) {
        // Search is limited to the device's weather city; a null city is replaced with an empty
        // string.
        String city = deviceConfig.getWeatherCity();
        if (TextUtils.isEmpty(city)) {
            city = "";
        }

        PoiCitySearchOption option = new PoiCitySearchOption();
        option.city(city);
        // The keyword is the field's current text; each call starts a new asynchronous search that
        // is answered in onGetPoiResult.
        option.keyword(inputView.getText().toString());
        poiSearch.searchInCity(option);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // Answers that arrive after the field has been cleared are dropped, so they cannot replace
        // the history shown for empty input.
        if (!TextUtils.isEmpty(inputView.getText().toString().trim())) {
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                //获取POI检索结果
                List<PoiInfo> list = result.getAllPoi();
                // The hits replace both poiList and the adapter's list, and the icon is hidden for
                // search rows.
                poiList = result.getAllPoi();
                adapter.isShowImageType(false);
                adapter.setAddressList(poiList);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < list.size(); i++) {
                    Log.i("SelectPointAddressActiv", "onGetPoiResult: address = "
                            + list.get(i).address + " city = " + list.get(i).city
                            + " name = " + list.get(i).name + " phoneNum = "
                            + list.get(i).phoneNum);
                }
                if (errorView.getVisibility() != View.GONE) {
                    errorView.setVisibility(View.GONE);
                }
            } else {
                Log.i("SelectPointAddressActiv", "onGetPoiResult: ERROR");
                //未查找到
                adapter.setAddressList(new ArrayList<PoiInfo>());
                adapter.notifyDataSetChanged();
                if (errorView.getVisibility() != View.VISIBLE) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }
}
