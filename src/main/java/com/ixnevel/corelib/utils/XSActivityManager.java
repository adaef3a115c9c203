/*
 * A lifecycle callback singleton that tracks live activities in a list. Each activity is added
 * when it is created and removed when it is destroyed, and the last one added counts as current.
 * Only the create and destroy callbacks act; the others are empty. Every method that touches the
 * list is synchronized on the instance.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities in the order they were created; CoreConfigs.init registers it.
 */
public class XSActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final XSActivityManager INSTANCE = new XSActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static XSActivityManager singleInstance() {
        return INSTANCE;
    }

    /**
     * @return the activity on top, or null when none is alive
     */
    public synchronized Activity currentActivity() {
        // Order is creation order, not resume order, so the newest live activity is returned.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Appending keeps the newest activity at the end, where currentActivity reads.
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
