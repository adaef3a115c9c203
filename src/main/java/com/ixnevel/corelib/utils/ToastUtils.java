/*
 * Shows toast messages in three ways. The show overloads build a new system toast on each call,
 * using either a string with the context from CoreConfigs or a string resource id with the
 * caller's context. The showCenter methods reuse one lazily built toast with a custom layout,
 * changing only its text and duration. showWarnToast inflates a warning layout into a new toast
 * each time. Only the showCenter and warning paths go through UIThreadUtil.ensureRunOnMainThread.
 */
package com.ixnevel.corelib.utils;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ui.utils.UiUtils;
import com.ixnevel.corelib.R;
import com.galnerex.core.config.CoreConfigs;

public class ToastUtils {

    /**
     * Built once by ensureToast and then reused by every showCenter call, so a later call rewrites
     * the text of the same toast object.
     */
    private static Toast mToast;

    /**
     * Applied only by the two core show overloads; the shared and warning toasts set their own
     * gravity.
     */
    private static int GRAVITY = Gravity.CENTER;

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, int msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg, int duration) {
        Context context = CoreConfigs.getInstance().getContext();
        // The toast is made with null text, and msg is supplied through setText on the next line.
        Toast toast = Toast.makeText(context, null, duration);
        toast.setText(msg);
        toast.setGravity(GRAVITY, 0, 0);
        toast.show();
    }

    /**
     * Here msg is a string resource id, which setText(int) resolves against the given context.
     */
    public static void show(Context context, int msg, int duration) {
        Toast toast = Toast.makeText(context, null, duration);
        toast.setText(msg);
        toast.setGravity(GRAVITY, 0, 0);
        toast.show();
    }

    public static void showCenterToast(int stringId) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            ensureToast();
            mToast.setDuration(Toast.LENGTH_SHORT);
            View view = mToast.getView();
            // Returns without showing anything when the shared toast has no view to hold the text.
            if (view == null) return;
            TextView textView = view.findViewById(R.id.id_tv_toast);
            String text = UiUtils.getString(stringId);

            textView.setText(text);
            mToast.show();
        });
    }

    /**
     * Synchronized so that two simultaneous first calls cannot each build a toast; later calls
     * find mToast already set and do nothing.
     */
    private synchronized static void ensureToast() {
        if (mToast == null) {
            Application application = CoreConfigs.getInstance().getContext();
            mToast = new Toast(application);
            // A toast made with its constructor has no view, so the custom layout, which must
            // contain id_tv_toast, is inflated and attached.
            if (mToast.getView() == null) {
                View layout = LayoutInflater.from(application).inflate(R.layout.ssound_layout_toast_login, null);
                mToast.setView(layout);
            }
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    public static void showCenterToast(String cs) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            ensureToast();
            mToast.setDuration(Toast.LENGTH_SHORT);
            TextView textView = mToast.getView().findViewById(R.id.id_tv_toast);
            textView.setText(cs);
            mToast.show();
        });
    }

    public static void showCenterLongToast(String cs) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            ensureToast();
            mToast.setDuration(Toast.LENGTH_LONG);
            TextView textView = mToast.getView().findViewById(R.id.id_tv_toast);
            textView.setText(cs);
            mToast.show();
        });
    }

    public static void showWarnToast(String text) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            Application application = CoreConfigs.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            View main = inflater.inflate(R.layout.ssound_toast_warn, null);
            TextView textView = main.findViewById(R.id.id_tv_toast);
            textView.setText(text);
            // A new toast is built on each call, so the warning layout never replaces the shared
            // one.
            Toast toast = new Toast(application);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(main);
            toast.show();
        });
    }
}
