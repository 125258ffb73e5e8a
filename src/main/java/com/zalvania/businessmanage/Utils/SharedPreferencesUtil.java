/*
 * Thin wrapper that opens a private SharedPreferences file by name on each call and reads or
 * writes one boolean or string key in it.
 */
package com.zalvania.businessmanage.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，按文件名和键
 */
public class SharedPreferencesUtil {
    private Context context;

    public SharedPreferencesUtil(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String file, String key, boolean defValue) {
        return getPreferences(file).getBoolean(key, defValue);
    }

    public String getString(String file, String key, String defValue) {
        return getPreferences(file).getString(key, defValue);
    }

    public void putBoolean(String file, String key, boolean value) {
        // apply returns at once and writes to disk in the background; reads in this process see
        // the new value right away.
        getPreferences(file).edit().putBoolean(key, value).apply();
    }

    public void putString(String file, String key, String value) {
        getPreferences(file).edit().putString(key, value).apply();
    }
}
