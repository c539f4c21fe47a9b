/*
 * Drives the main VPN screen: it loads the server config, keeps the connect state and reports
 * every connection outcome to analytics. attachContext starts things off by registering for
 * VpnStateEvent on EventBus, adding configListener and requesting a config fetch; the loaded
 * config goes through applyServerConfig into serverList and then checkVpnIsConnect. A connect goes
 * from connectVpn to connectToRegion, which builds a VpnConnector for currentServer. The outcome
 * arrives as a state code in onVpnStateChanged and is routed to onConnectSuccess, onConnectFailed
 * or onVpnDisconnected. The flags isConnecting, isConnected and isReconnectPending, plus
 * currentRegion and currentServer, are shared by all these steps.
 */
package com.garvira.vpn.proxy.mask.main.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.valdetor.lib.VpnManager
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.server.FastestServerPicker
import com.valdetor.lib.server.ServerProfile
import com.valdetor.lib.utils.AppPrefs
import com.valdetor.lib.utils.SystemUtils
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.ss.VpnController
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.report.CompleteDisconnectEvent
import com.garvira.commonlibrary.report.ConnectServerErrorEvent
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.commonlibrary.util.Logger
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.commonlibrary.util.VpnStateEvent
import com.garvira.vpn.proxy.mask.BackHandler
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.VpnConnector
import com.garvira.vpn.proxy.mask.activities.VpnMainActivity
import com.garvira.vpn.proxy.mask.analytics.ConFailedAllEvent
import com.garvira.vpn.proxy.mask.analytics.event.ConResultAllEvent
import com.garvira.vpn.proxy.mask.analytics.ConSuccessAllEvent
import com.garvira.vpn.proxy.mask.analytics.ConnectionTimeEvent
import com.garvira.vpn.proxy.mask.analytics.DisconnectDialogEvent
import com.garvira.vpn.proxy.mask.analytics.StartConnectionEvent
import com.garvira.vpn.proxy.mask.analytics.VpnAnalytics
import com.garvira.vpn.proxy.mask.config.ServerConfigManager
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.feedback.dialog.FeedbackDialog
import com.garvira.vpn.proxy.mask.flags.FeatureFlags
import com.garvira.vpn.proxy.mask.task.LocalCacheLoader
import com.garvira.vpn.proxy.mask.task.ServerPingTask
import com.garvira.vpn.proxy.mask.presenter.BannerAdPresenter
import com.garvira.vpn.proxy.mask.db.pojo.ServerWrapper
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.utils.ThreadPoolManager
import com.garvira.vpn.proxy.mask.utils.DeviceInfo as AppDeviceInfo
import com.garvira.vpn.proxy.mask.utils.ToastUtils
import com.garvira.vpn.proxy.mask.utils.TrafficMonitor
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity passed in is both the view that receives every UI callback and the parent of the
 * dialogs built here. The separate context field is only set by attachContext, so attachContext
 * must run before any method that reads context or preferences.
 */
class VpnMainPresenter(mView: VpnMainActivity) : VpnMainContract {
    private var mainView = mView
    /**
     * Region id to wrapper map, built fresh on each config load; it is lateinit and is first
     * assigned inside applyServerConfig, so reading it before a config arrives throws.
     */
    lateinit var serverList: LinkedHashMap<String, ServerWrapper>
    /**
     * Region id to theme map read from the bundled asset; a missing id gives null, which the view
     * receives as the theme.
     */
    private var regionThemes:HashMap<String,LinkedTreeMap<String,String>>  = HashMap()
    private lateinit var preferences: AppPrefs
    private var vpnConnector: VpnConnector? = null
    /**
     * The region of the current or last connect attempt; connectToRegion replaces it with a new
     * enabled wrapper, and stopSsVpn clears it.
     */
    private var currentRegion: ServerWrapper? = null
    /**
     * Only set in checkVpnIsConnect when the VPN is already up and the fastest mode preference is
     * on; applyServerConfig hands it to the view when it falls back to fastest mode.
     */
    private var selectedRegion:ServerWrapper? = null

    /**
     * Holds the periodic connected-time reporter; onConnectSuccess replaces it and
     * onVpnDisconnected cancels it.
     */
    private var connectionTimer: Timer? = null
    lateinit var context: Context
    private var currentServer: ServerProfile? = null
    /**
     * Set when a reconnect is asked for while connected; it is cleared on success, failure or a
     * restart through startVpnConnection.
     */
    private var isReconnectPending = false

    private var isConnecting = false
    private var isConnected = false
    private lateinit var serverConfig: ServerConfigEntry
    /**
     * Stamped by connectVpn and read by onConnectSuccess to work out the waiting time.
     */
    private var connectStartTime: Long = 0
    private lateinit var adPresenter: BannerAdPresenter
    private var restoreTask: ServerPingTask? = null
    /**
     * Lateinit and checked with isInitialized, so a second error dialog is not stacked on one that
     * is still showing.
     */
    lateinit var connectedErrorDialog: AlertDialog
    private val logTag = "VpnMainPresenter"

    val currentVpnServer: ServerProfile?
        get() = currentServer

    override val isReconnectPendingState: Boolean
        get() = isReconnectPending

    override val isConnectedState: Boolean
        get() = isConnected

    override val isConnectingState: Boolean
        get() = isConnecting
    val view: VpnMainActivity
        get() = mainView

    private val configManager = ServerConfigManager
    /**
     * Bridges ServerConfigManager callbacks to this presenter. A fetch start puts the view in
     * preparing mode; a loaded config is applied, and a null config asks the view to retry.
     */
    private val configListener = object : ServerConfigManager.ConfigListener {
        override fun onFetchStarted(protocolType: Int) {
            view.onPreparing()
        }

        override fun onConfigLoaded(protocolType: Int, config: ServerConfigEntry?) {
            Logger.log(logTag, "onConfigFetched() called with: protocolType = [" + protocolType + "], config = [" + config + "]")
            if (config != null) {
                applyServerConfig(config)
            } else {
                view.onRetryRequested()
            }
        }
    }

    /**
     * Restores the connected UI after a config load, using the region id saved by
     * onConnectSuccess. With the VPN up (state 7) and the region enabled, the connected country is
     * shown only when FEATURE_LIVE_ENABLED is on, and otherwise the VPN is disconnected. A region
     * that is not enabled is shown without that check.
     */
    private fun checkVpnIsConnect() {
        val curRegion = preferences.getString(AppPrefs.currentRegionKey, "")
        val isSelectedFast = preferences.getBoolean(AppPrefs.fastestRegionKey, false)
        // An empty saved id means no region was ever saved, so nothing is touched.
        if (curRegion.isNotEmpty()) {
            Logger.log(logTag, "checkVpnIsConnect()", isConnected, regionThemes.get(curRegion))
            val region = serverList.get(curRegion)
            if (region != null) {
                // state 7 means the VPN is connected
                isConnected = VpnState.state == 7L
                if (isConnected) {
                    if (isSelectedFast) {
                        selectedRegion = region
                    }
                    // isEnabled is only true here when applyServerConfig matched the saved id
                    // outside fastest mode and that region has servers.
                    if (region.isEnabled) {
                        if (FeatureFlags.FEATURE_LIVE_ENABLED) {
                            mainView.onConnectedCountry(isConnected, regionThemes.get(curRegion))
                            mainView.updateServerInfo(isSelectedFast, region)
                        } else {
                            VpnManager.disconnect()
                        }
                    }else{
                        mainView.onConnectedCountry(isConnected, regionThemes.get(curRegion))
                        mainView.updateServerInfo(isSelectedFast, region)
                    }
                } else {
                    mainView.onConnectedCountry(isConnected, null)
                }
            } else {
                // A saved region id that is no longer in the new config tears the VPN down.
                VpnManager.disconnect()
            }
        }
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. A
     * missing asset throws out of attachContext.
     */
    private fun restoreRegionTheme() {
        val input: InputStream = context.getAssets().open("region_theme.json")
        val buffer = ByteArray(input.available())
        input.read(buffer)
        input.close()
        val json = String(buffer, Charsets.UTF_8)
        // The raw HashMap class erases the value type, so values are whatever Gson builds for the
        // JSON, not guaranteed LinkedTreeMap instances.
        regionThemes = Gson().fromJson(json, HashMap<String, LinkedTreeMap<String, String>>().javaClass)
        Logger.errorTagged(logTag,json)
    }

    private fun clearSavedRegion() {
        AppConfig.setCurrentRegion("")
        AppConfig.setCurrentFastServerIp("")
    }

    /**
     * If runAction returns false, the connect runs at once. Otherwise the lambda handed to it is
     * the only route to connectVpn. adPresenter must be set through setAdPresenter first.
     */
    fun connectWithInterrupt() {
        Logger.log(logTag, "connectWithInterrupt() called")
        if (!adPresenter.runAction { connectVpn() }) {
            connectVpn()
        }
    }

    override fun startVpnConnection() {
        // resetState clears the connector (a server pick, a manual disconnect): connect anew.
        if (vpnConnector == null) {
            connectVpn()
        } else {
            val fastest = preferences.getBoolean(AppPrefs.fastestRegionKey, false)
            // Reuses the connector that connectToRegion built, so the same server is dialed again
            // rather than a new one being picked.
            vpnConnector!!.connect()
            isConnecting = true
            isReconnectPending = false
            mainView.startConnectTimeout()
            mainView.updateServerInfo(fastest,currentRegion)
        }
    }

    /**
     * Tears down the VPN and this presenter's connect state. The traffic total is logged before it
     * is zeroed, so the next session counts from 0.
     */
    override fun resetState() {
        VpnManager.disconnect()
        vpnConnector = null
        isConnecting = false
        isConnected = false
        Logger.error("data_flow =====  " + TrafficMonitor.obtain().formatBytes(context, TrafficMonitor.obtain().totalSpeed.toLong()))
        TrafficMonitor.obtain().totalSpeed = 0.0f
    }

    fun getCurrentRegion(): ServerWrapper? {
        return currentRegion
    }

    fun startVpnConnectionGuard() {
        // A ready state only switches the view to preparing; the config is fetched in either case
        // and arrives through configListener.
        if (configManager.isStateReady(VpnProtocolPrefs.getProtocol())) {
            mainView.onPreparing()
        }
        configManager.fetchServerConfig(VpnProtocolPrefs.getProtocol(), false, false, false)
    }

    /**
     * Runs the same steps as startVpnConnectionGuard: it marks the view preparing when the state
     * is ready, then fetches the config, which comes back through configListener.
     */
    override fun showAdBeforeConnect() {
        if (configManager.isStateReady(VpnProtocolPrefs.getProtocol())) {
            mainView.onPreparing()
        }
        configManager.fetchServerConfig(VpnProtocolPrefs.getProtocol(), false, false, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnStateChanged(vpnStateEvent: VpnStateEvent) {
        Logger.error("vpnStateEvent = " + vpnStateEvent.state)
        // The state codes match checkVpnIsConnect and showConfirmDialog: 7 is treated as
        // connected, 1 restarts the connect timeout, 9 as disconnected and 8 as a failure reported
        // with reason 0, which the failure report labels "timeout". Other codes are ignored.
        when (vpnStateEvent.state) {
            1L -> mainView.startConnectTimeout()
            7L -> onConnectSuccess()
            9L -> onVpnDisconnected()
            8L -> onConnectFailed(0)
            else -> {}
        }
    }

    fun showFeedback() {
        FeedbackDialog().show(context)
    }

    /**
     * Reports a manual disconnect for the current region, if there is one, and then always resets
     * the state. The ports and IPs fall back to empty strings when no server was picked.
     */
    fun logManualDisconnect() {
        val region = currentRegion
        if (region != null) {
            val event = ReportFactory.create(CompleteDisconnectEvent::class.java)

            event.addParam("via", "manually")
            event.addParam("is_premium", FeatureFlags.FEATURE_LIVE_ENABLED.toString())
            event.addParam("premium_order_id",
                AppPrefs.getInstance(context).getString(AppPrefs.googlePlayOrderIdKey, "").toString())
            event.addParam("des_country", if (region.region != null) region.region.country else "")
            event.addParam("des_region", if (region.region != null) region.region.regionName else "")
            event.addParam("data_flow",
                TrafficMonitor.obtain().formatBytes(context, TrafficMonitor.obtain().totalSpeed.toLong()))
            event.addParam("des_ip", currentServer?.ip ?: "")
            event.addParam("des_port", (currentServer?.port ?: "").toString())
            event.addParam("src_ip_country", if (::serverConfig.isInitialized) serverConfig.info?.country else "")
            event.report()
        }

        // This must stay after the report, because resetState zeroes the traffic total that
        // data_flow reads.
        resetState()
    }

    override fun onConnectSuccess() {
        // The region is saved as JSON of the whole ServerWrapper, and restoreCurrentRegion reads
        // it back with the same type when the VPN is found connected; its id is what the config
        // load (applyServerConfig, checkVpnIsConnect) looks up.
        AppConfig.setCurrentRegion(Gson().toJson(currentRegion))
        currentRegion?.let { preferences.putString(AppPrefs.currentRegionKey, it.region.regionId) }
        AppConfig.setCurrentFastServerIp(currentServer?.ip ?: "")
        mainView.updateServerInfo(false, currentRegion)
        isConnecting = false
        isConnected = true
        isReconnectPending = false
        // currentRegion must be set by now; a success event with no attempt region would throw
        // here.
        val theme = regionThemes.get(currentRegion!!.region.regionId)
        mainView.onVpnStatusChanged(currentRegion!!.region, theme)
        // Source country fallback chain: the SIM country, then the country in the loaded config,
        // then "language:" plus the device language. For example, with no SIM and no config this
        // gives "language:en" on an English device.
        val country1: String = if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
            DeviceInfo.simCountry
        } else if (::serverConfig.isInitialized && !TextUtils.isEmpty(serverConfig.info!!.country)) {
            serverConfig.info!!.country
        } else {
            "language:" + DeviceInfo.language
        }

        val event1 = ReportFactory.create(ConResultAllEvent::class.java)
        event1.addParam("is_successful", "true")
        event1.addParam("is_premium", FeatureFlags.FEATURE_LIVE_ENABLED.toString())
        event1.addParam("premium_order_id",
            AppPrefs.getInstance(context).getString(AppPrefs.googlePlayOrderIdKey, "").toString())
        event1.addParam("des_country", currentRegion!!.region.country)
        event1.addParam("des_region", currentRegion!!.region.regionName)
        event1.addParam("des_ip", currentServer!!.ip)
        event1.addParam("des_port", currentServer!!.port.toString())
        event1.addParam("src_ip_country", if (::serverConfig.isInitialized) serverConfig.info!!.country else "")
        event1.addParam("country2", currentRegion!!.region.regionId)
        event1.addParam("mix", country1 + "," + currentRegion!!.region.regionId + "," + FeatureFlags.FEATURE_LIVE_ENABLED + "," +
                "true," + AppDeviceInfo.getCurrentHour())
        event1.report()

        val event2 = ReportFactory.create(ConSuccessAllEvent::class.java)
        event2.addParam("country1", country1)
        event2.addParam("country2", currentRegion!!.region.regionId)
        event2.addParam("users_type", if (FeatureFlags.FEATURE_LIVE_ENABLED) "vip" else "common")
        // Seconds since connectVpn stamped connectStartTime, truncated; 4900 ms reports 4.
        event2.addParam("waiting_time", ((System.currentTimeMillis() - connectStartTime) / 1000).toString())
        event2.addParam("connection_times", BackHandler.backgroundCount.toString())
        event2.addParam("mix", country1 + "," + currentRegion!!.region.regionId + "," +
                (System.currentTimeMillis() - connectStartTime) / 1000 + "," + BackHandler.backgroundCount + "," +
                DeviceInfo.model + "," + DeviceInfo.sdkVersion + "," +
                (if (!FeatureFlags.FEATURE_LIVE_ENABLED) "common," + DeviceInfo.installer else "vip"))
        event2.report()

        // backgroundCount is raised once per connectVpn call, so clearing it here makes
        // connection_times the number of attempts up to this success.
        BackHandler.backgroundCount = 0
        // A new Timer is created on every success, and an earlier one still held is cancelled
        // first, so only one reports.
        connectionTimer?.cancel()
        connectionTimer = Timer()
        // reports the connected time every five minutes
        connectionTimer?.schedule(object : TimerTask() {
            private var ticks = 0

            override fun run() {
                ticks++
                val event = ReportFactory.create(ConnectionTimeEvent::class.java)
                // Timer runs this on its own thread. The first run is five minutes after success,
                // so the third run reports connected_time 15, in minutes.
                event.addParam("connected_time", (ticks * 5).toString())
                event.report()
            }
        }, 300000L, 300000L)

        VpnAnalytics.reportConnectSuccess()
    }

    /**
     * Undoes the two registrations made in attachContext; after this no state events or config
     * loads reach the presenter.
     */
    override fun unregisterListeners() {
        ServerConfigManager.removeListener(configListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Stops the connected-time reports. In fastest mode the view is refreshed with the last
     * attempted region.
     */
    override fun onVpnDisconnected() {
        connectionTimer?.cancel()
        mainView.onDisconnected()
        val fastest = preferences.getBoolean(AppPrefs.fastestRegionKey, false)
        if (fastest) {
            mainView.updateServerInfo(true,currentRegion)
        }
    }

    /**
     * While connected, the reconnect is deferred: the flag is raised and the view is asked to
     * disconnect first. Otherwise a fresh connect starts at once.
     */
    override fun onReconnectRequest() {
        if (isConnected) {
            isReconnectPending = true
            mainView.onDisconnectRequested()
        } else {
            connectVpn()
        }
    }

    fun stopSsVpn() {
        VpnController.stop()
        // The protocol changed: the next list sets the region and server again, as at start.
        currentRegion = null
        currentServer = null
        configManager.fetchServerConfig(VpnProtocolPrefs.getProtocol(), false, true, false)
    }

    /**
     * Same report as logManualDisconnect but with via "country_changed", and it also resets the
     * state afterwards. Unlike that method it reads region.region without a null guard.
     */
    fun logCountryChange() {
        val region = currentRegion
        if (region != null) {
            val event = ReportFactory.create(CompleteDisconnectEvent::class.java)
            event.addParam("via", "country_changed")
            event.addParam("is_premium", FeatureFlags.FEATURE_LIVE_ENABLED.toString())
            event.addParam("premium_order_id",
                AppPrefs.getInstance(context).getString(AppPrefs.googlePlayOrderIdKey, "").toString())
            event.addParam("des_country", region.region.country)
            event.addParam("des_region", region.region.regionName)
            event.addParam("data_flow",
                TrafficMonitor.obtain().formatBytes(context, TrafficMonitor.obtain().totalSpeed.toLong()))
            event.addParam("des_ip", currentServer?.ip ?: "")
            event.addParam("des_port", (currentServer?.port ?: "").toString())
            event.addParam("src_ip_country", if (::serverConfig.isInitialized) serverConfig.info?.country else "")
            event.report()
        }

        resetState()
    }

    /**
     * Each call stamps the start time and raises backgroundCount, even when no connect follows. An
     * already connected VPN only gets a cancel report, and a connecting one gets the confirm
     * dialog.
     */
    override fun connectVpn() {
        Logger.log(logTag, "connectVpn() called")
        connectStartTime = System.currentTimeMillis()
        BackHandler.backgroundCount++
        Logger.error("isConnecting() = " + isConnectingState + "    isConnected = " + isConnected)
        if (VpnState.isConnected) {
            logConnectCancelled()
        } else if (VpnState.isConnecting) {
            mainView.showVpnConfirmDialog()
        } else if (SystemUtils.isNetworkAvailable(context) && SystemUtils.getNetworkConnected(
                context
            )
        ) {
            connectToRegion(getCurrentRegion()?.region)
        } else {
            ToastUtils.showToast(context.getResources().getString(R.string.no_network_hint))
            // Reason 2 is any non-zero reason, which onConnectFailed reports as "no_network".
            onConnectFailed(2)
        }
    }

    /**
     * Plain setter, used when restoring a saved region; it does not touch currentServer.
     */
    fun setCurrentRegionFromServer(region: ServerWrapper) {
        currentRegion = region
    }

    /**
     * Sets the server that connectToRegion will dial in place of picking one.
     */
    fun setCurrentVpnServer(server: ServerProfile) {
        SecureLogger.log("setCurrentVpnServer: -- $server")
        currentServer = server
    }

    /**
     * Order matters: context and EventBus come first, then the listener is added before the fetch
     * starts so the result is not missed, and preferences are loaded before any listener callback
     * reads them. The cached list is loaded on the pool and handed to the view on the main
     * handler.
     */
    override fun attachContext(context: Context) {
        this.context = context
        EventBus.getDefault().register(this)
        ServerConfigManager.addListener(configListener)
        preferences = AppPrefs.getInstance(context)
        restoreRegionTheme()
        startVpnConnectionGuard()
        ThreadPoolManager.execute(LocalCacheLoader(
            this.context
        ) { list -> AppContext.mainHandler.post { view.onServerListLoaded(list) } })
    }

    fun setAdPresenter(presenter: BannerAdPresenter) {
        adPresenter = presenter
    }

    /**
     * Rebuilds the region map from the config's normal regions. Every entry starts disabled,
     * unselected and unavailable, with pingTime -2. A null or empty region list leaves the map
     * empty.
     */
    private fun applyServerConfig(serverConfig: ServerConfigEntry) {
        this.serverConfig = serverConfig
        val map = LinkedHashMap<String, ServerWrapper>()
        val regions = serverConfig.normalRegionEntry

        if (!regions.isNullOrEmpty()) {
            for (region in regions) {
                map[region.regionId] = ServerWrapper(
                    isEnabled = false,
                    isSelected = false,
                    pingTime = -2,
                    isAvailable = false,
                    region = region
                )
            }
        }
        val fastest = preferences.getBoolean(AppPrefs.fastestRegionKey, false)

        // Outside fastest mode, the saved region is enabled only if it is in the new config and
        // has at least one server. Otherwise the preference is switched to fastest mode, so later
        // loads skip this branch.
        if(!fastest){
            val regionKey = preferences.getString(AppPrefs.currentRegionKey, "")
            if (!regionKey.isEmpty() && map.get(regionKey) != null && !map.get(regionKey)!!.region.servers.isEmpty()) {
                map[regionKey]!!.isEnabled = true
                mainView.updateServerInfo(fastest,map[regionKey]!!)
            } else {
                preferences.putBoolean(AppPrefs.fastestRegionKey, true)
                mainView.updateServerInfo(true,selectedRegion)
            }
        }
        Logger.error("mServerConfig init")
        // serverList is assigned before checkVpnIsConnect, which reads it; swapping these would
        // touch an uninitialised lateinit.
        serverList = map

        checkVpnIsConnect()
    }

    /**
     * Cancels the view's connect timeout, then reports a manual cancel only if a region was
     * attempted. Called from connectVpn and connectToRegion when the VPN is already connected.
     */
    fun logConnectCancelled() {
        mainView.cancelConnectTimeout()
        val region = currentRegion ?: return

        val country1: String = if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
            DeviceInfo.simCountry
        } else if (::serverConfig.isInitialized && !TextUtils.isEmpty(serverConfig.info!!.country)) {
            serverConfig.info!!.country
        } else {
            "language:" + DeviceInfo.language
        }
        val event = ReportFactory.create(ConResultAllEvent::class.java)
        event.addParam("is_successful", "false")
        event.addParam("failure_reason", "manually_cancel")
        event.addParam("is_premium", FeatureFlags.FEATURE_LIVE_ENABLED.toString())
        event.addParam("premium_order_id",
            AppPrefs.getInstance(context).getString(AppPrefs.googlePlayOrderIdKey, "").toString())
        event.addParam("des_country", if (region.region != null) region.region.country else "")
        event.addParam("des_region", if (region.region != null) region.region.regionName else "")
        event.addParam("des_ip", currentServer?.ip ?: "")
        event.addParam("des_port", (currentServer?.port ?: "").toString())
        event.addParam("src_ip_country", if (::serverConfig.isInitialized) serverConfig.info?.country else "")

        event.addParam("country2", if (region.region != null) region.region.regionId else "")
        event.addParam("mix", country1 + "," +
                (if (region.region != null) region.region.regionId else "") + "," + FeatureFlags.FEATURE_LIVE_ENABLED + "," + "true" + ","
                +  AppDeviceInfo.getCurrentHour())
        event.report()
        VpnAnalytics.reportConnectFailed("manually_cancel", currentServer?.ip)
    }

    /**
     * Reports how long the VPN was connected, in whole seconds, with truncation: durationMs 65900
     * gives connected_time 65.
     */
    fun logConnectedDuration(durationMs: Long) {
        val country1: String = if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
            DeviceInfo.simCountry
        } else if (::serverConfig.isInitialized && !TextUtils.isEmpty(serverConfig.info!!.country)) {
            serverConfig.info!!.country
        } else {
            "language:" + DeviceInfo.language
        }
        val event2 = ReportFactory.create(DisconnectDialogEvent::class.java)
        event2.addParam("country2",currentRegion?.region?.regionId )
        val seconds = durationMs / 1000
        event2.addParam("connected_time", seconds.toString())
        event2.addParam("mix", country1 + "," +currentRegion?.region?.regionId + "," + seconds)
        event2.report()
    }

    /**
     * Runs a connect for the given region. It returns early, with no report, on a null region or
     * no network. When the VPN is already connected it logs a manual cancel first and then carries
     * on connecting.
     */
    private fun connectToRegion(region: RegionEntry?) {
        if (region == null) return

        if (VpnState.isConnected) {
            logConnectCancelled()
        }
        if (!SystemUtils.isNetworkAvailable(context) || !SystemUtils.getNetworkConnected(
                context
            )
        ) {
            return
        }

        val fastest = preferences.getBoolean(AppPrefs.fastestRegionKey, false)
        // Each attempt replaces currentRegion with a new enabled wrapper, so flags from the
        // serverList entry are not carried over.
        currentRegion = ServerWrapper(
            isEnabled = true,
            isSelected = false,
            pingTime = 0L,
            isAvailable = false,
            region = region
        )
        mainView.updateServerInfo(fastest,currentRegion)
        // An already chosen server is kept, even if it belongs to a different region. A server is
        // only picked from this region when none is set; restoreCurrentRegion or
        // setCurrentVpnServer can preset it.
        if (currentServer == null) {
            currentServer = FastestServerPicker.pick(region)
        }
        SecureLogger.log("connect vpnserver $currentServer")
        val server = currentServer
        if (server == null) {
            Toast.makeText(context,context.resources.getString(R.string.please_tr_other_server),
                Toast.LENGTH_SHORT).show()
            ReportFactory.create(ConnectServerErrorEvent::class.java).report()
            return
        }

        // The cast requires attachContext to have received an Activity; any other Context throws
        // ClassCastException here.
        vpnConnector = VpnConnector(context as Activity, server)
        // The start report and the connecting flag only follow when connect() returns true. On
        // false, no flag, timeout or report is set.
        if (vpnConnector!!.connect()) {
            isConnecting = true
            mainView.startConnectTimeout()
            val wrapper = currentRegion
            if (wrapper != null) {
                val info = ReportFactory.create(StartConnectionEvent::class.java)
                info.withPremium(wrapper.isEnabled)
                info.withDesCountry(wrapper.region.country)
                info.withDesRegion(wrapper.region.regionName)
                info.withSrcCountry(if (::serverConfig.isInitialized) serverConfig.info.country else "")
                currentServer?.let {
                    info.withDesIp(it.ip)
                    info.withDesPort(it.port.toString())
                }
                info.report()

                VpnAnalytics.reportConnect()
            }
        }
    }

    /**
     * Clears all three flags and tells the view, then reports only when a region was attempted.
     * Reason 0 is reported as "timeout" and every other value as "no_network".
     */
    override fun onConnectFailed(reason: Int) {
        isConnecting = false
        isReconnectPending = false
        isConnected = false
        mainView.onConnectFailed(reason)
        val country1: String = if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
            DeviceInfo.simCountry
        } else if (::serverConfig.isInitialized && !TextUtils.isEmpty(serverConfig.info!!.country)) {
            serverConfig.info!!.country
        } else {
            "language:" + DeviceInfo.language
        }
        val region = currentRegion
        if (region != null) {
            val event = ReportFactory.create(ConResultAllEvent::class.java)
            event.addParam("is_successful", "false")
            event.addParam("failure_reason", if (reason == 0) "timeout" else "no_network")
            event.addParam("is_premium", FeatureFlags.FEATURE_LIVE_ENABLED.toString())
            event.addParam("premium_order_id",
                AppPrefs.getInstance(context).getString(AppPrefs.googlePlayOrderIdKey, "").toString())
            event.addParam("des_country", region.region.country)
            event.addParam("des_region", region.region.regionName)
            event.addParam("des_ip", currentServer?.ip ?: "")
            event.addParam("des_port", (currentServer?.port ?: "").toString())
            event.addParam("src_ip_country", if (::serverConfig.isInitialized) serverConfig.info?.country else "")

            event.addParam("country2", currentRegion!!.region.regionId)
            event.addParam("mix", country1 + "," + currentRegion!!.region.regionId + "," + FeatureFlags.FEATURE_LIVE_ENABLED + "," +
                    "false," + AppDeviceInfo.getCurrentHour())
            event.report()

            val info = ReportFactory.create(ConFailedAllEvent::class.java)
            info.addParam("country1", country1)
            info.addParam("country2", currentRegion!!.region.regionId)
            info.addParam("users_type", if (FeatureFlags.FEATURE_LIVE_ENABLED) "vip" else "common")
            info.addParam("reason", if(reason == 0) "timeout" else "no_network")
            // The no_network mix adds the device model, the SDK version and the user type with the
            // installer; the timeout mix ends with just "timeout".
            info.addParam("mix", country1 + "," + currentRegion!!.region.regionId + "," +
                    (if (reason != 0) "no_network," + DeviceInfo.model + "," + DeviceInfo.sdkVersion + "," +
                            (if (!FeatureFlags.FEATURE_LIVE_ENABLED) "common," + DeviceInfo.installer else "vip")
                    else "timeout"))
            info.report()

            VpnAnalytics.reportConnectFailed(if (reason == 0) "timeout" else "no_network", currentServer?.ip)
        }
    }

    /**
     * Builds the restart error dialog and passes the chosen button to callBack: 0 for cancel, 1
     * for OK, 2 for the privacy button. Each button dismisses the dialog first.
     */
    fun showConnectErrorDialog(callBack: (Int) -> Unit) {
        if (mainView.isFinishing) {
            return
        }
        if (::connectedErrorDialog.isInitialized && connectedErrorDialog.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(mainView, R.style.upgrade_dialog)
        val dialogView = mainView.layoutInflater.inflate(R.layout.error_restart_content, null)
        builder.setView(dialogView)
        connectedErrorDialog = builder.create()
        val btnPrivacy = dialogView.findViewById<View>(R.id.btn_privacy) as Button
        val tvCancel = dialogView.findViewById<View>(R.id.tv_cancel) as TextView
        val tvOk = dialogView.findViewById<View>(R.id.tv_ok) as TextView
        val tvEmail = dialogView.findViewById<View>(R.id.tv_email) as TextView
        val failedContent = context.resources.getString(R.string.failed_dialog_content)
        val supportEmail = context.resources.getString(R.string.support_email)
        // The three spans assume the support address occurs inside the content string. indexOf
        // returns -1 otherwise, and the span range would start at -1.
        val startIndex = failedContent.indexOf(supportEmail)
        val endIndex = supportEmail.length + startIndex
        val builder2 = SpannableStringBuilder(failedContent)

        // 设置下划线
        val underlineSpan = UnderlineSpan()
        builder2.setSpan(underlineSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val emailSpan = SupportEmailSpan(this, startIndex, endIndex)
        builder2.setSpan(
            emailSpan,
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置文本颜色为蓝色
        val colorSpan = ForegroundColorSpan(Color.BLUE)
        builder2.setSpan(
            colorSpan,
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvEmail.text = builder2
        tvEmail.movementMethod = LinkMovementMethod.getInstance()
        tvCancel.setOnClickListener {
            connectedErrorDialog.dismiss()
            callBack(0)
        }
        tvOk.setOnClickListener {
            connectedErrorDialog.dismiss()
            callBack(1)
        }
        btnPrivacy.setOnClickListener {
            connectedErrorDialog.dismiss()
            callBack(2)
        }
        if (!mainView.isFinishing) {
            connectedErrorDialog.show()
        }
    }

    /**
     * The question dialog is shown only when the VPN state is 7. In every other state
     * callback(true) runs at once, as if the user had chosen to disconnect.
     */
    fun showConfirmDialog(msg: String, callback: (Boolean) -> Unit) {
        if (mainView.isFinishing) {
            return
        }
        if(VpnState.state == 7L){
            val builder = AlertDialog.Builder(mainView)
            val dialogView = mainView.layoutInflater.inflate(R.layout.dialog_vpn_connecting_content, null)
            builder.setView(dialogView)
            val dialog = builder.create()

            val tvQuestion = dialogView.findViewById<View>(R.id.tv_question) as TextView
            val tvKeepConnect =
                dialogView.findViewById<View>(R.id.tv_keep_connect) as TextView
            val tvDisconnect = dialogView.findViewById<View>(R.id.tv_disconnect) as TextView

            tvQuestion.text = msg

            tvKeepConnect.setOnClickListener {
                dialog.dismiss()
                callback(false)
            }

            tvDisconnect.setOnClickListener {
                dialog.dismiss()
                callback(true)
            }

            if (!mainView.isFinishing) {
                dialog.show()
            }
        }else{
            callback(true)
        }
    }

    /**
     * A null list returns before any task is made. Otherwise the regions are copied into a new
     * ArrayList, and that copy is handed to a new ServerPingTask.
     */
    fun startRegionTask(list: List<RegionEntry>?) {
        val regionList = ArrayList<RegionEntry>()
        regionList.addAll(list ?: return)
        restoreTask = ServerPingTask(mainView)
        restoreTask?.execute(regionList)
    }

    /**
     * Works out the region and server for this launch. With the VPN up it only restores the saved
     * wrapper JSON. Otherwise it looks up the saved server IP in the given regions, and clears
     * both saved values when the IP is empty or not found. Any exception is logged and leaves the
     * current values as they were.
     */
    fun restoreCurrentRegion(regions: ArrayList<RegionEntry>?) {
        if (regions == null) {
            return
        }

        // state 7 means the VPN is connected
        if(VpnState.state == 7L){
            try {
                val currentRegionJson = AppConfig.getCurrentRegion()
                if (!currentRegionJson.isEmpty()) {
                    val savedRegion: ServerWrapper = Gson().fromJson(currentRegionJson, ServerWrapper::class.java)
                    setCurrentRegionFromServer(savedRegion)
                    SecureLogger.log("打开保存的 region: $savedRegion")
                }
            } catch (e: Exception) {
                SecureLogger.logDebug("restoreCurrentRegion Exception: " + e.message)
            }
            return
        }

        try {
            val key = AppConfig.getCurrentFastServerIp()
            SecureLogger.log("保存的ServerIp: --> $key")
            var regionToSave: RegionEntry? = null
            if (!key.isEmpty()) {
                for (region in regions) {
                    val matchedServers = ArrayList<ServerProfile>()
                    for (serverProfile in region.servers) {
                        if (serverProfile.ip == key) {
                            matchedServers.add(serverProfile)
                        }
                    }
                    // The loop does not stop at a match, so when several regions hold the IP, the
                    // last of them wins, together with the first matching server inside it.
                    if (!matchedServers.isEmpty()) {
                        SecureLogger.log("配置中匹配到的Server: -> " + matchedServers[0])
                        setCurrentVpnServer(matchedServers[0])
                        AppConfig.setCurrentFastServerIp(matchedServers[0].ip)
                        regionToSave = region
                    }
                }
                if (regionToSave != null) {
                    SecureLogger.log("匹配到的Region: --> $regionToSave")
                    setCurrentRegionFromServer(
                        ServerWrapper(
                            isEnabled = true,
                            isSelected = false,
                            pingTime = 0,
                            isAvailable = false,
                            region = regionToSave
                        )
                    )
                    // Saves the RegionEntry itself as JSON, not a ServerWrapper as
                    // onConnectSuccess does.
                    AppConfig.setCurrentRegion(Gson().toJson(regionToSave))
                } else {
                    clearSavedRegion()
                }
            } else {
                clearSavedRegion()
            }
        } catch (e: Exception) {
            SecureLogger.logDebug("restoreCurrentRegion Exception: " + e.message)
        }
    }

    fun detachContext(context: Context) {}
}
