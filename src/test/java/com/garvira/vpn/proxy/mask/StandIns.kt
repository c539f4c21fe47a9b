package com.garvira.vpn.proxy.mask

import android.content.pm.Signature
import com.garvira.vpn.proxy.mask.base.BaseApplication
import com.valdetor.lib.hostOpenVpnEngine
import org.robolectric.Shadows.shadowOf
import server.CloudConfigServer
import server.ConfigServer

/**
 * The app as the tests and the start launcher run it (`@Config(application = StandInApp::class)`):
 * before BaseApplication starts, the state of earlier tests is cleared, the stand-in servers run
 * and the settings point at them, and the host gives the app its OpenVPN engine and its signing
 * certificate, as Android does.
 */
class StandInApp : BaseApplication() {
    override fun onCreate() {
        // Must come before super.onCreate, which starts the singletons; otherwise they would read
        // an earlier test's state.
        resetSharedState()
        StandIns.start()
        hostOpenVpnEngine(this)
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).signatures =
            arrayOf(Signature(StandIns.CERTIFICATE))
        super.onCreate()
    }
}

/** The config and cloud-config stand-ins (stubs/server) on this machine, and the settings (README, "Settings"). */
object StandIns {
    const val SIGNATURE_HEADER = "X-Signature"
    /** The certificate config-servers.json registers for the app. */
    const val CERTIFICATE = "30820122a003020102"
    /**
     * Lazy, so each server starts once per JVM and later app starts reuse it and its port.
     */
    val config: ConfigServer by lazy { ConfigServer.start(SIGNATURE_HEADER) }
    val cloud: CloudConfigServer by lazy { CloudConfigServer.start() }

    fun start() {
        System.setProperty("config.server.signature.header", SIGNATURE_HEADER)
        System.setProperty("config.server.url", config.url())
        System.setProperty("cloud.config.url", cloud.url())
        // The bypass check points at the cloud server unless a test sets its own URL.
        System.setProperty("bypass.check.url", cloud.url())
    }
}

/**
 * What a new process starts with: Robolectric reuses one sandbox across test classes, so the
 * singletons earlier tests filled (ad caches, VPN state observers and EventBus subscribers of
 * earlier apps and screens, the bound VPN service, settings caches over old preference files,
 * tracked activities, the background flag, logged events) are emptied before each app start.
 */
fun resetSharedState() {
    // A Class owner gives its static fields (read with a null target), any other owner its own
    // fields; getDeclaredField sees only fields declared on that class and throws when a name does
    // not match.
    fun clear(owner: Any, vararg names: String) = names.forEach { name ->
        val type = owner as? Class<*> ?: owner.javaClass
        val field = type.getDeclaredField(name).apply { isAccessible = true }
        val target = if (java.lang.reflect.Modifier.isStatic(field.modifiers)) null else owner
        // Maps and collections are emptied in place, so final fields keep their object; Int and
        // Boolean become 0 and false; any other primitive would throw on null.
        when (val value = field.get(target)) {
            is MutableMap<*, *> -> value.clear()
            is MutableCollection<*> -> value.clear()
            is Int -> field.setInt(target, 0)
            is Boolean -> field.setBoolean(target, false)
            else -> field.set(target, null)
        }
    }
    clear(ad.loader.AdManager::class.java, "loadedAds", "interactionAds", "cancelFlags")
    clear(ads.manager.NativeAdCache::class.java, "adCache")
    clear(ads.manager.InterstitialAdManager::class.java, "adCache", "interactionListener")
    clear(ads.manager.AdDataManager.getInstance(), "adInfos")
    clear(com.lanvarix.AdManager::class.java, "instance")
    clear(ad.AdLifecycle::class.java, "callbacks")
    clear(com.valdetor.lib.vpn.events.VpnStateManager.instance, "observers")
    // With the default bus set to null, the next EventBus.getDefault() builds a bus without old
    // subscribers.
    clear(org.greenrobot.eventbus.EventBus::class.java, "defaultInstance")
    clear(com.valdetor.lib.vpn.ss.VpnController::class.java, "service")
    com.valdetor.lib.vpn.VpnState.state = 0
    clear(com.garvira.vpn.proxy.mask.utils.AppConfig::class.java, "instance")
    clear(Class.forName("com.garvira.vpn.proxy.mask.utils.ConfigCache"), "instance")
    clear(com.garvira.android.utils.ActivityTracker::class.java, "activities", "currentActivity", "startedCount")
    clear(BackHandler::class.java, "backgroundCount", "inBackground")
    com.google.firebase.analytics.FirebaseAnalytics.reset()
}
