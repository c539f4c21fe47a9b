/*
 * Tracks the app's activities through lifecycle callbacks once register is given the Application.
 * Created activities join a shared static list until they are destroyed. The most recently
 * created, started or resumed activity is held weakly as the current one. A count of started
 * activities rises on start and falls on stop. finishAll walks the list and finishes each
 * activity, and checkDebuggable caches whether the app carries the debuggable flag.
 */
package com.garvira.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ActivityTracker {
    /**
     * Weak so that the tracker does not keep a finished activity from being garbage collected,
     * which means get() may return null later.
     */
    static WeakReference<Activity> currentActivity;
    /**
     * all created activities that are not destroyed yet
     */
    static List<Activity> activities = new LinkedList<>();
    /**
     * Counts started minus stopped activities; onActivityStopped clamps it at zero so an unmatched
     * stop cannot drive it negative.
     */
    private static volatile int startedCount = 0;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activities.add(activity);
            updateCurrentActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // onResume after onStart
            updateCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            updateCurrentActivity(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            
            if (startedCount < 0) {
                startedCount = 0;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
    };

    /**
     * close all activities 
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    private static void updateCurrentActivity(Activity activity) {
        // The reference is replaced only when none is held yet or a different activity arrives, so
        // a resumed activity that was just started keeps its reference. A cleared reference gives
        // null from get(), which equals() treats as different, so a new reference is made.
        if (currentActivity == null || !activity.equals(currentActivity.get())) {
            currentActivity = new WeakReference<Activity>(activity);
        }
    }

    /**
     * regist observer to monitor the activity call back function
     * @param application
     */
    public static void register(android.app.Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private static Boolean debuggable = null;

    public static void checkDebuggable(android.content.Context context) {
        if (debuggable == null) {
            // Evaluated only on the first call; later calls keep the cached result, even when
            // given a different context.
            debuggable = context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }
}
