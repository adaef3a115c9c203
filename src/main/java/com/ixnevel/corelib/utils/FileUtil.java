/*
 * Checks that a path is non-empty and names an existing file or directory.
 */
package com.ixnevel.corelib.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static boolean isExisted(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
