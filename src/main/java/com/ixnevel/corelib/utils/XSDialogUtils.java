/*
 * Shows one-button alert dialogs with fixed messages on a given activity. Every dialog uses the
 * library's OK text and dismisses itself when its button is clicked.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;

import com.example.ui.widget.dialog.DialogBuilder;
import com.ixnevel.corelib.R;

public class XSDialogUtils {

    public static void showVipDialog(Activity activity) {
        show(activity, "开通VIP后才能做此作业");
    }

    public static void showNoNetDialog(Activity activity) {
        show(activity, "网络未连接，请检查网络设置");
    }

    public static void showNetCheckDialog(Activity activity) {
        show(activity, "网络异常，请检查网络后重试");
    }

    private static void show(Activity activity, String message) {
        // Needs a live activity, since the dialog attaches to that activity's window.
        DialogBuilder.with(activity).setMessage(message).setButtonText(R.string.ssound_txt_common_ok)
                .setButtonListener((dialog, which) -> dialog.dismiss()).create().show();
    }
}
