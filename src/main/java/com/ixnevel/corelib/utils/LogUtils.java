/*
 * Writes logcat messages tagged with the calling source file, but only when CoreConfigs reported
 * debug mode at class load. errorLogPrint also appends a timestamped record to android_k12_log.txt
 * in the directory AiUtil.getFilesDir returns, whether or not debug is on.
 */
package com.ixnevel.corelib.utils;

import android.text.TextUtils;
import android.util.Log;

import com.galnerex.core.config.CoreConfigs;
import com.xs.utils.AiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class LogUtils {

    public static final String TAG = LogUtils.class.getSimpleName();

    /**
     * Read once when the class loads, so CoreConfigs must be configured before the first log call,
     * and later changes are not seen.
     */
    private static final boolean DEBUG = CoreConfigs.getInstance().isDebug();

    private static String fileName = "android_k12_log";

    private static String fileType = "txt";

    private static String getCurrentTag() {
        // Skips the first frames and returns the file name of the first frame not in a LogUtils
        // file, e.g. "Foo.java" for a call from Foo through error(); a frame without a file name,
        // or passing index 20, ends the search with the tag left as LogUtils.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String caller = TAG;
        for (int i = 2; i < trace.length; i++) {
            String clazzName = trace[i].getFileName();
            if(TextUtils.isEmpty(clazzName)) {
                break;
            }
            if(!clazzName.startsWith(TAG)) {
                caller = clazzName;
                break;
            }
            if(i > 20) break;
        }
        return caller;
    }

    /**
     * Logs at warning level, the same as warn.
     */
    public static void debug(String text) {
        if (DEBUG) {
            Log.w(getCurrentTag(), text);
        }
    }

    public static void error(String text) {
        if (DEBUG) {
            Log.e(getCurrentTag(), text);
        }
    }

    public static void error(String text, Exception e) {
        if (DEBUG) {
            Log.e(getCurrentTag(), text, e);
        }
    }

    public static void warn(String text) {
        if (DEBUG) {
            Log.w(getCurrentTag(), text);
        }
    }

    public static void info(String text) {
        if (DEBUG) {
            Log.i(getCurrentTag(), text);
        }
    }

    public static void errorLogPrint(String code, String message) {
        LogUtils.error(message);
        // The file record is written regardless of DEBUG; type 2 appears in the record header.
        printToFile(2, code, message.getBytes());
    }

    /**
     * 记录
     */
    private static void printToFile(int type, String logCode, byte[] data) {
        String filePath = AiUtil.getFilesDir(CoreConfigs.getInstance().getContext().getApplicationContext()).getPath();
        String logMsg = getProcessMsg(type, logCode, true);
        byte[] eventCode = logMsg.getBytes();
        String file = String.format("%s/" + fileName + ".%s", filePath, fileType);
        FileOutputStream out = null;
        try {
            File temp = new File(file);
            // Creates the directory only when it is missing; opening the stream in append mode
            // creates the file in any case.
            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
                temp.createNewFile();
            }
            out = new FileOutputStream(temp, true);
            out.write(eventCode);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static String getProcessMsg(int type, String logCode, boolean breakLine) {
        // Timestamps always use GMT+08:00 whatever the device zone; milliseconds are not padded,
        // so 5 ms prints as ".5".
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        int millis = now.get(Calendar.MILLISECOND);

        String time = String.format("%d-%02d-%02d %02d:%02d:%02d.%d",
                year,
                month,
                day,
                hour,
                minute,
                second,
                millis);
        if (breakLine) {
            // The file form starts each record with CRLF and tab-separated fields ending in
            // "data:", so the message bytes follow it directly.
            return String.format("\r\n%s\t(%d)\ttag:%s\tdata:", time, type, logCode);
        } else {
            return String.format("%s  (%d)  tag: %s  data: ", time, type, logCode);
        }
    }
}
