package com.ixnevel.corelib.utils;

import android.text.TextUtils;

/**
 * Numbers from the server's strings: 0 for null, blank or not a number.
 */
public class XSNumberFormatUtils {

    /** Drops the fraction: "85.5" gives 85. */
    public static int stringFormatInt(String value) {
        return (int) stringFormatDouble(value);
    }

    public static double stringFormatDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float stringFormatFloat(String value) {
        return (float) stringFormatDouble(value);
    }
}
