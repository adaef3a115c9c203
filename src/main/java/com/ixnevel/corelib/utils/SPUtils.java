/*
 * Writes long values into one private preferences file, opened through the application context so
 * that no activity is held.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private final SharedPreferences preferences;

    private SPUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("xs_sp", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, so the call returns before the write lands.
        preferences.edit().putLong(key, value).apply();
    }
}
