/*
 * Reads the screen width and height in pixels from the app context's display metrics, so
 * CoreConfigs.init must have run first.
 */
package com.ixnevel.corelib.utils;

import android.util.DisplayMetrics;

import com.galnerex.core.config.CoreConfigs;

public class XSScreenUtils {

    /**
     * @return {widthPixels, heightPixels}
     */
    public static int[] getScreenParams() {
        DisplayMetrics metrics = CoreConfigs.getInstance().getContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
