/*
 * A broadcast receiver that forwards connectivity changes to one static observer.
 * setNetStateObserver replaces the observer on every call but registers a single receiver on the
 * app context only on the first call. Later callers share that receiver, and it stays registered.
 * On each change, onReceive checks the current state through XSNetUtils and calls networkAvailable
 * or networkUnavailable.
 */
package com.ixnevel.corelib.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galnerex.core.config.CoreConfigs;
import com.ixnevel.corelib.core.evaluation.NetStateObserver;
import com.ixnevel.corelib.utils.XSNetUtils;

/**
 * Tells the observer of each connectivity change.
 */
public class XSNetWorkStateReceiver extends BroadcastReceiver {

    private static NetStateObserver observer;

    private static XSNetWorkStateReceiver receiver;

    public static synchronized void setNetStateObserver(NetStateObserver netStateObserver) {
        observer = netStateObserver;
        // Guards against registering a second receiver, which would deliver every change twice.
        if (receiver == null) {
            receiver = new XSNetWorkStateReceiver();
            CoreConfigs.getInstance().getContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast that comes with registering is the current state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        // The state is read fresh rather than from the intent, so the observer always hears the
        // current connectivity.
        if (XSNetUtils.isNetAvailable()) {
            observer.networkAvailable();
        } else {
            observer.networkUnavailable();
        }
    }
}
