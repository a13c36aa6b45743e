/*
 * Keeps a process-wide count of started activities through the lifecycle callbacks, so any code
 * can ask whether the app has no visible activity.
 */
package com.valtelin.jp.gum.common.Handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities. Registered once by GumApplication; isBackGround is true
 * while none is started, so dialogs are not shown and the attachment is not connected then. An
 * activity that gets a result is already started, though not yet resumed.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so isBackGround works without a reference to the registered instance; each start is
     * paired with a stop, so the count returns to zero only when the last started activity stops.
     */
    private static int started = 0;

    /** The app starts with none of its activities. */
    public MyLifecycleHandler() {
        started = 0;
    }

    public static boolean isBackGround() {
        // Moving from one activity to another keeps this above zero, because the new activity
        // starts before the old one stops.
        return started == 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
