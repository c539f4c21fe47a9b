/*
 * Detects when the whole app moves between foreground and background by counting started minus
 * stopped activities. When a start follows a background state, it notifies BackHandler. If more
 * than the splash interval in minutes has passed since the last recorded splash, it also launches
 * ALSplashActivity and stores the new time. The state starts as foreground, so the app's first
 * activity start does not count as a return.
 */
package com.garvira.vpn.proxy.mask.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.garvira.commonlibrary.util.SecureLogger;
import com.garvira.vpn.proxy.mask.BackHandler;
import com.garvira.vpn.proxy.mask.activities.ALSplashActivity;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently started. It rises in onActivityStarted and falls in
     * onActivityStopped.
     */
    private int activityCount = 0;


    // 默认在前台
    private boolean isForeground = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        Log.d("SecureLog", "onActivityStarted: " + isForeground);
        // Only the first start after a background transition takes this branch. Later starts while
        // in the foreground only bump the count.
        if (!isForeground) {
            isForeground = true;
            SecureLogger.log("app into forground ");
            BackHandler.Companion.getINSTANCE().onAppForeground();
            int intervalTime = AppConfig.getSplashIntervalTime();
            SecureLogger.log("时间间隔: " + (System.currentTimeMillis() - AppConfig.getSplashIntervalLateShow()) / 60000L + " -- intervalTime: " + intervalTime);
            // Example: an interval of 5 gives 300000 ms. If the last splash was 6 minutes ago
            // (360000 ms), the splash is launched. The new time is stored only when the splash is
            // launched.
            if (System.currentTimeMillis() - AppConfig.getSplashIntervalLateShow() > intervalTime * 60 * 1000) {
                activity.startActivity(ALSplashActivity.Companion.createIntent(activity));
                AppConfig.setSplashIntervalLateShow(System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;

        // Uses <= 0 so an unmatched stop still marks the app as backgrounded; a stop for a
        // rotation (the activity comes back at once) does not.
        if (activityCount <= 0 && !activity.isChangingConfigurations()) {
            isForeground = false;
            SecureLogger.log("app into background ");

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
