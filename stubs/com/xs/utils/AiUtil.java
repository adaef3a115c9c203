package com.xs.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the speech-evaluation SDK's file helper (see README, "Stand-ins").
 */
public class AiUtil {

    /**
     * @return the app's external files folder, where the log file is kept
     */
    public static File getFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }
}
