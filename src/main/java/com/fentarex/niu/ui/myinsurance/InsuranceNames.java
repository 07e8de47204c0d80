package com.fentarex.niu.ui.myinsurance;

import android.content.Context;

import com.fentarex.niu.R;

/**
 * 险种代码（"1".."14"）对应的名称，取自 R.array.insurance_name.
 */
final class InsuranceNames {

    private InsuranceNames() {
    }

    static String speciesName(Context context, String species) {
        String[] names = context.getResources().getStringArray(R.array.insurance_name);
        try {
            int index = Integer.parseInt(species) - 1;
            if (index >= 0 && index < names.length) {
                return names[index];
            }
        } catch (NumberFormatException e) {
            // 未知险种
        }
        return species;
    }
}
