/*
 * Lists country and region dialing codes and returns the one the user picks. onCreate pairs two
 * parallel string arrays index by index and scrolls to the entry matching the "code" extra, which
 * the adapter also marks with a check icon. Tapping a row sets RESULT_OK with "code" and "name"
 * and finishes; leaving with back returns no data.
 */
package com.fentarex.niu.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机号的国家/地区代码。传入当前代码（extra "code"），选中后以RESULT_OK返回"code"和"name"
 */
public class CountryCodeListActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = CountryCodeListActivity.class.getSimpleName();

    /**
     * Filled once in onCreate and handed to the adapter, so a list position is the same as an
     * index here.
     */
    private List<CountryCode> countryCodes = new ArrayList<CountryCode>();
    /**
     * Null when the extra is missing. Then no row matches and no row is checked.
     */
    private String currentCode;

    public CountryCodeListActivity() {
        super(TAG, R.string.country_code_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_code_list_activity);

        currentCode = getIntent().getStringExtra("code");

        String[] names = getResources().getStringArray(R.array.country_code_names);
        String[] codes = getResources().getStringArray(R.array.country_code_codes);
        // Stops at the shorter array and assumes both are in the same order. For example, 200
        // names and 199 codes give 199 rows.
        for (int i = 0; i < names.length && i < codes.length; i++) {
            countryCodes.add(new CountryCode(codes[i], names[i]));
        }

        ListView listView = (ListView) findViewById(R.id.country_code_lv);
        listView.setAdapter(new CountryCodeAdapter(this, countryCodes));
        listView.setOnItemClickListener(this);
        for (int i = 0; i < countryCodes.size(); i++) {
            // The first match wins. setSelection only scrolls to that row and does not call
            // onItemClick.
            if (countryCodes.get(i).getCode().equals(currentCode)) {
                listView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes countryCodes directly, which works because the adapter was built on
        // this same list.
        CountryCode countryCode = countryCodes.get(position);
        Intent data = new Intent();
        data.putExtra("code", countryCode.getCode());
        data.putExtra("name", countryCode.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    private class CountryCodeAdapter extends ArrayAdapter<CountryCode> {
        private LayoutInflater inflater;

        CountryCodeAdapter(Context context, List<CountryCode> items) {
            // The resource id is 0 because getView inflates its own row layout.
            super(context, 0, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.country_code_list_item, parent, false);
            }
            // Name, code and check visibility are set on every call, so a recycled row never keeps
            // an old value. A code "44" shows as "+44".
            CountryCode item = getItem(position);
            ((TextView) convertView.findViewById(R.id.country_code_item_tvName)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.country_code_item_tvCode)).setText("+" + item.getCode());
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the row is
            // checked.
            convertView.findViewById(R.id.country_code_item_ivChecked)
                    .setVisibility(item.getCode().equals(currentCode) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
