/*
 * Registers one ActivityLifecycleCallbacks on the Application, which forwards each activity's
 * create, start, resume, pause, stop and destroy events to the matching gaeaSDKon method of the
 * base GaeaGame. The AtomicBoolean ensures the registration happens at most once, even when
 * startTracking is called repeatedly or from several threads. Save-instance-state events are
 * received but not forwarded.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityLifecycleTracker {
    private static final String TAG = ActivityLifecycleTracker.class.getCanonicalName();

    private static AtomicBoolean tracking = new AtomicBoolean(false);

    public static void startTracking(Application application) {
        // compareAndSet changes false to true for the first caller only; later callers return here
        // instead of registering a second callback, which would deliver every event twice.
        if (!tracking.compareAndSet(false, true)) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                GaeaGame.gaeaSDKonCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                GaeaGame.gaeaSDKonStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GaeaGame.gaeaSDKonResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                GaeaGame.gaeaSDKonPause(activity);

            }

            @Override
            public void onActivityStopped(Activity activity) {
                GaeaGame.gaeaSDKonStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                GaeaGame.gaeaSDKonDestory(activity);
            }
        });
    }

    /**
     * Becomes true once startTracking has run, and nothing shown here resets it.
     */
    public static boolean isTracking() {
        return tracking.get();
    }

}
