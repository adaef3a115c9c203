/*
 * Static shortcuts that read strings, colours and drawables from the application context that
 * CoreConfigs holds, plus helpers that tint drawables and set a TextView's compound drawables.
 * Every lookup goes through context(), which dereferences the stored application, so
 * CoreConfigs.init must run before any of them.
 */
package com.example.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.galnerex.core.config.CoreConfigs;

/**
 * Resources of the application that CoreConfigs holds.
 */
public class UiUtils {

    private static Context context() {
        return CoreConfigs.getInstance().getContext();
    }

    public static String getString(int id) {
        return context().getString(id);
    }

    public static String getString(int id, Object... args) {
        return context().getString(id, args);
    }

    public static int getColor(int id) {
        return context().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return context().getDrawable(id);
    }

    public static void tintDrawable(Drawable drawable, int colorRes) {
        // mutate keeps the tint from reaching other drawables loaded from the same resource, which
        // otherwise share their state.
        drawable.mutate().setTint(getColor(colorRes));
    }

    /**
     * Sets the left, top, right and bottom drawables in that order; the missing ones are null.
     */
    public static void setCompoundDrawables(TextView textView, Drawable... drawables) {
        Drawable[] sides = new Drawable[4];
        // Copies at most four drawables. With fewer, the remaining sides stay null, and any past
        // four are dropped; one drawable fills only the left side.
        System.arraycopy(drawables, 0, sides, 0, Math.min(drawables.length, 4));
        textView.setCompoundDrawablesWithIntrinsicBounds(sides[0], sides[1], sides[2], sides[3]);
    }

    /**
     * Sets only the left drawable from the resource; the top, right and bottom drawables are
     * cleared to null.
     */
    public static void setCompoundDrawablesRes(TextView textView, int leftRes) {
        setLeftDrawable(textView, getDrawable(leftRes));
    }

    public static void setLeftDrawable(TextView textView, Drawable left) {
        setCompoundDrawables(textView, left);
    }
}
