/*
 * Wraps an AlertDialog.Builder to make a dialog with a message and a single positive button. The
 * message goes straight to the builder, while the button text and listener are kept in fields and
 * applied only in create. They may therefore be set in any order before create is called.
 */
package com.example.ui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog builder: message, one button with its text and click listener.
 */
public class DialogBuilder {

    private final AlertDialog.Builder builder;

    /**
     * Used when setButtonText is never called; the listener stays null unless it is set.
     */
    private int buttonText = android.R.string.ok;

    private DialogInterface.OnClickListener listener;

    private DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setButtonText(int buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public DialogBuilder setButtonListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        return builder.setPositiveButton(buttonText, listener).create();
    }
}
