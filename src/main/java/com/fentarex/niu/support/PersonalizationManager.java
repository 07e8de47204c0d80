/*
 * Singleton that stores the chosen country code and name in the private "niu" SharedPreferences
 * and reads them back. Each key falls back independently to a string resource when it is missing.
 * init returns the existing instance unchanged, so only the first Context is kept.
 */
package com.fentarex.niu.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.util.Logger;

public class PersonalizationManager {
    private static final String tag = PersonalizationManager.class.getSimpleName();

    private static PersonalizationManager instance = null;

    private Context context = null;


    private PersonalizationManager() {
    }

    public static PersonalizationManager init(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new PersonalizationManager();
        instance.context = context;
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static PersonalizationManager getInstance() {
        if (instance == null) {
            Logger.warn(tag, "PersonalizationManager is null");
        }
        return instance;
    }

    public void setCountryCode(CountryCode code) {
        SharedPreferences sp = context.getSharedPreferences("niu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Code and name go under separate keys, and getCountryCode reads them back from those
        // keys.
        editor.putString("country_code", code.getCode());
        editor.putString("country_name", code.getName());
        // commit writes synchronously and blocks the caller until the preferences are saved.
        editor.commit();
    }

    public CountryCode getCountryCode() {
        // A new CountryCode is built on every call, so changing the returned object doesn't affect
        // what is stored.
        CountryCode code = new CountryCode();
        SharedPreferences sp = context.getSharedPreferences("niu", Context.MODE_PRIVATE);
        String defaultCodeStr = context.getString(R.string.country_code_default_code);
        String defaultNameStr = context.getString(R.string.country_code_default_name);
        code.setCode(sp.getString("country_code", defaultCodeStr));
        code.setName(sp.getString("country_name", defaultNameStr));
        return code;
    }
}
