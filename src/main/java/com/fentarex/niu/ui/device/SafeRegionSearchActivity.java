/*
 * Collects a search keyword and an optional district for the city given in the "city" extra. It
 * hands them back to the calling activity through setResult and does not search itself. The
 * keyboard action and the search button both go through search(). search() rejects a blank keyword
 * with a toast; otherwise it finishes with RESULT_OK.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.StringUtils;

/**
 * 安全区域的地址搜索：在city（及可选的区县）中按关键字搜索，关键字交回地图页去做POI检索。
 * 返回RESULT_OK，extra "key"、"district"、"city"、"placeId"（无地点ID时为null）
 */
public class SafeRegionSearchActivity extends CommonActivity {
    private static final String TAG = SafeRegionSearchActivity.class.getSimpleName();
    private String city;
    private EditText keyView;
    private EditText districtView;

    public SafeRegionSearchActivity() {
        super(TAG, R.string.device_safe_region_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_region_search_activity);
        city = getIntent().getStringExtra("city");
        ((TextView) findViewById(R.id.region_search_tvCity)).setText(city == null ? "" : city);
        keyView = (EditText) findViewById(R.id.region_search_etKey);
        districtView = (EditText) findViewById(R.id.region_search_etDistrict);
        keyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action searches, whatever its actionId, and returning true consumes
                // it.
                search();
                return true;
            }
        });
        findViewById(R.id.region_search_btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String key = keyView.getText().toString().trim();
        if (StringUtils.isBlank(key)) {
            showToast(getString(R.string.region_search_key_hint), Toast.LENGTH_SHORT);
            return;
        }
        Intent data = new Intent();
        data.putExtra("key", key);
        // The district is always put, as an empty string when nothing was typed.
        data.putExtra("district", districtView.getText().toString().trim());
        // Echoes back the city this screen received, which may be null.
        data.putExtra("city", city);
        // The cast picks the String overload of putExtra, so "placeId" is present with a null
        // value.
        data.putExtra("placeId", (String) null);
        setResult(RESULT_OK, data);
        finish();
    }
}
