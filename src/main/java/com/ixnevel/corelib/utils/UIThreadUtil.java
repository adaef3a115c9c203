package com.ixnevel.corelib.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadUtil {

    /**
     * Runs the action now on the main thread, else posts it there.
     */
    public static void ensureRunOnMainThread(OnMainAction action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.action();
        } else {
            new Handler(Looper.getMainLooper()).post(action::action);
        }
    }

    public interface OnMainAction {
        void action();
    }
}
