/*
 * Application entry point that sets up shared services whenever an app process starts.
 * attachBaseContext installs MultiDex and stores the application in AppContext before onCreate
 * runs. onCreate compares the current process name with the package name. Only the main process
 * records the singleton and starts device info, reporting, analytics, logging, the server config
 * fetch, the VPN state observers, the twelve-hour background report and the Wi-Fi receiver. Every
 * process then sets its WebView directory suffix on Android P and later, logs the open-time event,
 * requests cloud and update config, starts the ad SDKs and enables crash collection.
 */
package com.garvira.vpn.proxy.mask.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.flurry.android.b_2;
import com.flurry.android.f_2;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valdetor.lib.config.CountryResolverKt;
import com.valdetor.lib.utils.AppPrefs;
import com.valdetor.lib.vpn.events.VpnStateManager;
import com.garvira.android.utils.ActivityTracker;
import com.garvira.commonlibrary.AppContext;
import com.garvira.commonlibrary.report.ReportEvent;
import com.garvira.commonlibrary.report.ReportFactory;
import com.garvira.commonlibrary.util.AppDebugUtils;
import com.garvira.commonlibrary.util.DeviceInfo;
import com.garvira.commonlibrary.util.Logger;
import com.garvira.commonlibrary.util.ValueStore;
import com.garvira.vpn.proxy.mask.BackHandler;
import com.garvira.vpn.proxy.mask.report.StatusObserverForAnalysis;
import com.garvira.vpn.proxy.mask.analytics.BackgroundDauEvent;
import com.garvira.vpn.proxy.mask.analytics.VpnAnalytics;
import com.garvira.vpn.proxy.mask.network.api.NewCloudConfigManager;
import com.garvira.vpn.proxy.mask.config.ServerConfigManager;
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs;
import com.garvira.vpn.proxy.mask.cache.ConnectedTaskRunner;
import com.garvira.vpn.proxy.mask.utils.AppConfig;
import com.garvira.vpn.proxy.mask.utils.AppLifecycleTracker;
import com.garvira.vpn.proxy.mask.utils.BrowserLauncher;
import com.garvira.vpn.proxy.mask.utils.DensityUtils;
import com.garvira.vpn.proxy.mask.wifi.WifiConnectionReceiver;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BaseApplication extends MultiDexApplication{
    public static final String TAG = BaseApplication.class.getSimpleName();
    /**
     * Set only in the main process, so getInstance returns null in any other process.
     */
    private static BaseApplication instance;
    /**
     * Field initializers run during construction, so this handler is fetched before
     * attachBaseContext.
     */
    private BackHandler backHandler = BackHandler.Companion.getINSTANCE();

    /**
     * Created and registered as a VPN state observer only in the main process; it stays null
     * elsewhere.
     */
    private ConnectedTaskRunner connectionListener;

    static {
        // Runs once when the class loads; AppCompat needs this opt-in for vector drawables from
        // resources only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private boolean active = false;


    private void initFirebaseAnalytics() {
        FirebaseAnalytics.getInstance(this);
    }

    private void initFlurry() {
        b_2.a_2 builder = new b_2.a_2();
        builder.b(false);
        builder.a(true);
        builder.c(true);
        builder.d(false);
        builder.a(2);
        builder.b(f_2.d);
        builder.a(this, "YOUR_FLURRY_API_KEY");
        b_2.a(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install must run before any class from a secondary dex is loaded, which is why
        // it comes first after super.
        MultiDex.install(this);
        // Storing the application here makes AppContext usable during onCreate in every process,
        // including the VpnAnalytics call made outside the main-process block.
        AppContext.setApplication(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the process check, so lifecycle tracking runs in every process.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        String currentProcessName = getCurrentProcessName(this);
        // Full initialization only runs in the main process
        if (!TextUtils.isEmpty(currentProcessName) && currentProcessName.equals(BaseApplication.this.getPackageName())) {
            instance = this;

            ActivityTracker.checkDebuggable(this);
            DensityUtils.init(this);
            ActivityTracker.register(this);
            DeviceInfo.collectDeviceInfo(this);
            ReportFactory.init(this);

            initFirebaseAnalytics();
            initFlurry();
            Logger.getInstance(false).setEnabled(true);
            Logger.enabled = AppDebugUtils.isAppDebuggable(this);
            // The resolved server country is reused as the report language and, when it is not
            // empty, set as the s_country user property.
            ReportEvent.customLanguage = CountryResolverKt.getServerConfigInfoCountry(AppPrefs.getInstance(this));
            if(!TextUtils.isEmpty(ReportEvent.customLanguage)){
                FirebaseAnalytics.getInstance(this).setUserProperty("s_country", ReportEvent.customLanguage);
            }
            BrowserLauncher.init(this);
            ServerConfigManager.Companion.fetchServerConfig(VpnProtocolPrefs.INSTANCE.getProtocol(), false, true);
            // The key is the class's simple name followed by duration, which gives
            // BaseApplicationduration.
            ValueStore.put(TAG + "duration", System.currentTimeMillis());

            // Install time is written only once; a stored value above zero is never replaced.
            if(AppConfig.getAppInstallTime()<=0){
                AppConfig.setAppInstallTime(System.currentTimeMillis());
            }
            connectionListener = new ConnectedTaskRunner();
            VpnStateManager.Companion.getInstance().addObserver(connectionListener);
            VpnStateManager.Companion.getInstance().addObserver(new StatusObserverForAnalysis());

            scheduleRefresh();
            

            WifiConnectionReceiver.Companion.register();
        }
        // On Android P and later, WebView rejects use from several processes sharing one data
        // directory, so each non-main process gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setWebViewDataDirectorySuffix(this,currentProcessName);
        }
        // Runs in every process.
        VpnAnalytics.reportOpenTime();

        NewCloudConfigManager newConfigManager = new NewCloudConfigManager();
        newConfigManager.requestCloudConfig(BaseApplication.this);
        newConfigManager.requestUpdateConfig();
        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public void handleResolveInfo(List<ResolveInfo> resolveInfo) {
    }

    /**
     * The runnable reposts itself on the main handler each time it runs, so the schedule lasts as
     * long as the process.
     */
    private void scheduleRefresh() {
        // Reports now and then again every 12 hours
        new Runnable() {
            @Override
            public void run() {
                // The first report runs synchronously inside onCreate, because run() is called
                // directly rather than posted.
                ReportFactory.create(BackgroundDauEvent.class).report();
                AppContext.getMainHandler().postDelayed(this, TimeUnit.HOURS.toMillis(12));
            }
        }.run();
    }

    public void setWebViewDataDirectorySuffix(Context context, String processName) {
        // An unknown (null) process name keeps the default directory too.
        if (processName != null && !getPackageName().equals(processName)) {
            WebView.setDataDirectorySuffix(processName);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.d("appdev", "onTrimMemory " + level);
        // Only TRIM_MEMORY_UI_HIDDEN, sent when all of the app's UI leaves the screen, tells the
        // back handler the app went to the background; other levels are only logged.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            backHandler.onAppBackground();
        }
    }

    /**
     * Scans the running processes for this PID and returns null if the system gives no list or no
     * entry matches; onCreate treats null as not the main process.
     */
    private String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == Process.myPid() && runningAppProcessInfo.processName != null) {
                currentProcessName = runningAppProcessInfo.processName;
                break;
            }
        }
        return currentProcessName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
