/*
 * Wraps one private SharedPreferences file named "SharedPreferences" behind a lazily created
 * single instance; every read and write looks the preferences up again through the application
 * context.
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbelia.common.CommonAppContext;

public class SpUtil {
    private static SpUtil sInstance;

    public static SpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SpUtil();
        }
        return sInstance;
    }

    private SharedPreferences sp() {
        return CommonAppContext.getInstance().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        // A missing key yields an empty string, never null.
        return sp().getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to later reads at
        // once.
        sp().edit().putString(key, value).apply();
    }

    public void setLongValue(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public String[] getMultiStringValue(String... keys) {
        // Values keep the order of the keys, and missing keys give empty strings; passing no keys
        // gives an empty array.
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = getStringValue(keys[i]);
        }
        return values;
    }
}
