package com.example.ui.widget.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog builder: message, one button with its text and click listener.
 */
public class i {

    private final AlertDialog.Builder builder;

    private int buttonText = android.R.string.ok;

    private DialogInterface.OnClickListener listener;

    private i(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static i a(Context context) {
        return new i(context);
    }

    /** The message. */
    public i a(String message) {
        builder.setMessage(message);
        return this;
    }

    /** The button's text. */
    public i d(int buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    /** The button's click listener. */
    public i b(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the dialog. */
    public Dialog a() {
        return builder.setPositiveButton(buttonText, listener).create();
    }
}
