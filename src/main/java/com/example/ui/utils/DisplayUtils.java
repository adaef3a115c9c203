/*
 * Converts a dimension resource from pixels back to dp by dividing by the screen density and
 * rounding.
 */
package com.example.ui.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * @return the dimension resource in dp
     */
    public static int getDimension(Context context, int id) {
        return Math.round(context.getResources().getDimension(id)
                / context.getResources().getDisplayMetrics().density);
    }
}
