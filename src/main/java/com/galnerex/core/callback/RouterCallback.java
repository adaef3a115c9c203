/*
 * A default NavigationCallback that writes each ARouter outcome to the log under one tag, together
 * with the route path. Subclasses override only the outcomes they act on and keep the logging for
 * the rest.
 */
package com.galnerex.core.callback;

import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;

/**
 * Logs each navigation outcome; callers override what they handle.
 */
public class RouterCallback implements NavigationCallback {

    private static final String TAG = "RouterCallback";

    @Override
    public void onFound(Postcard postcard) {
        Log.i(TAG, "onFound " + postcard.getPath());
    }

    @Override
    public void onLost(Postcard postcard) {
        // The extras are logged as well, so a lost route still shows what it would have carried.
        Log.i(TAG, "onLost " + postcard.getPath() + " " + postcard.getExtras());
    }

    @Override
    public void onArrival(Postcard postcard) {
        Log.i(TAG, "onArrival " + postcard.getPath());
    }

    @Override
    public void onInterrupt(Postcard postcard) {
        Log.i(TAG, "onInterrupt " + postcard.getPath());
    }
}
