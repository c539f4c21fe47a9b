/*
 * Runs the main VPN screen. onCreate builds the toolbar, drawer menu, connection view and banner
 * ad, then connect, disconnect and region decisions go to VpnMainPresenter, which reports back
 * through the view and callback interfaces this activity implements. A shared Runnable on the main
 * handler switches the connection view to reconnecting if nothing cancels it within 15 seconds.
 * startConnectTimeout arms it, and cancelConnectTimeout, onConnectedCountry, onConnectFailed and
 * onVpnStatusChanged remove it. EventBus handlers and two broadcast receivers bring in list
 * clicks, network loss, toggle and app-list change events, and onDestroy unregisters them all.
 */
package com.garvira.vpn.proxy.mask.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.internal.LinkedTreeMap
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.utils.AppPrefs
import com.valdetor.lib.utils.FlagDrawables
import com.valdetor.lib.utils.CountryNames
import com.valdetor.lib.utils.SystemUtils
import com.valdetor.lib.vpn.VpnState
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.Just
import com.garvira.commonlibrary.Nothing
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.commonlibrary.gone
import com.garvira.commonlibrary.visible
import com.garvira.commonlibrary.util.AnalyticsTracker
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.commonlibrary.util.ShareUtils
import com.garvira.vpn.proxy.mask.AboutActivity
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.analytics.ConnectingOutEvent
import com.garvira.vpn.proxy.mask.analytics.ServerClickEvent
import com.garvira.vpn.proxy.mask.analytics.UpdateClickEvent
import com.garvira.vpn.proxy.mask.analytics.UpdateShowEvent
import com.garvira.vpn.proxy.mask.analytics.VpnAnalytics
import com.garvira.vpn.proxy.mask.bean.ItemClickEvent
import com.garvira.vpn.proxy.mask.config.LocalConfigFetcher
import com.garvira.vpn.proxy.mask.config.ServerConfigManager
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.db.pojo.ServerWrapper
import com.garvira.vpn.proxy.mask.event.ToggleEvent
import com.garvira.vpn.proxy.mask.event.Marker
import com.garvira.vpn.proxy.mask.flags.FeatureFlags
import com.garvira.vpn.proxy.mask.flags.ui.PrepareView
import com.garvira.vpn.proxy.mask.flags.ui.RegionInfoView
import com.garvira.vpn.proxy.mask.flags.ui.VpnStatusView
import com.garvira.vpn.proxy.mask.main.presenter.AdPresenter
import com.garvira.vpn.proxy.mask.main.presenter.AdStateCallback
import com.garvira.vpn.proxy.mask.main.presenter.VpnConnectCallback
import com.garvira.vpn.proxy.mask.main.presenter.VpnMainPresenter
import com.garvira.vpn.proxy.mask.navigation.NavActions
import com.garvira.vpn.proxy.mask.presenter.BannerAdPresenter
import com.garvira.vpn.proxy.mask.receiver.HomeBtnReceiver
import com.garvira.vpn.proxy.mask.receiver.HomeKeyListener
import com.garvira.vpn.proxy.mask.receiver.NetworkChangeReceiver
import com.garvira.vpn.proxy.mask.receiver.NetworkStateEvent
import com.garvira.vpn.proxy.mask.region.RegionUtils
import com.garvira.vpn.proxy.mask.service.NotificationService
import com.garvira.vpn.proxy.mask.utils.BrowserLauncher
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.utils.ToastUtils
import com.garvira.vpn.proxy.mask.view.ActionListener
import com.garvira.vpn.proxy.mask.view.MessageDialog
import com.garvira.vpn.proxy.mask.view.limit.ViewLimiter
import com.garvira.vpn.proxy.mask.widget.TimeStore
import com.garvira.vpn.proxy.mask.widget.conn2.ConnStateView
import com.garvira.vpn.proxy.mask.widget.conn2.StateConnectedView
import com.garvira.commonlibrary.util.Logger
import ad.loader.AdManager
import ads.manager.AdConfigManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

/**
 * VpnMainPresenter and AdPresenter call back into this screen through the interfaces implemented
 * here. The activity is also its own click listener for the connect view, the VIP button and the
 * server layout, and onClick branches on the view id.
 */
class VpnMainActivity : CompatStatusBarActivity(), VpnConnectCallback, View.OnClickListener, VpnStatusView,
    RegionInfoView, PrepareView, AdStateCallback {

    /**
     * startConnectTimeout posts this on AppContext.mainHandler. If no result callback removes it
     * within 15 seconds, it switches the connection view to its reconnecting state.
     */
    private val connectTimeoutRunnable = Runnable {
        findViewById<ConnStateView>(R.id.connectView).setReconnecting()
    }

    /**
     * The region change is logged through the presenter before the connection view shows its
     * changing-region state.
     */
    override fun onDisconnectRequested() {
        presenter.logCountryChange()
        findViewById<ConnStateView>(R.id.connectView).showChangingRegion()
    }

    /**
     * lateinit and assigned early in onCreate. Every callback and EventBus handler below reads it,
     * so none of them may run before onCreate assigns it.
     */
    lateinit var presenter: VpnMainPresenter
    /**
     * Banner presenter built in initAdPresenter from the adPart and rl_bottom_container views, and
     * also handed to presenter.setAdPresenter.
     */
    private lateinit var mAdPresenter: BannerAdPresenter
    /**
     * Loads and cancels interstitial, result and connect ads. Each load call here takes an integer
     * argument along with the activity.
     */
    private lateinit var mPresenterAd: AdPresenter
    /**
     * Built on the first call to getConnectTipsDialog and reused on every later call.
     */
    private var noVpnPermissionDialog: AlertDialog? = null
    /**
     * Non-null while the app-list change dialog exists. onUseingVpnAppChange checks it so it never
     * opens a second dialog, and both dialog buttons set it back to null.
     */
    var vpnAppChangeDialog: MessageDialog? = null
    /**
     * Both receivers are created and registered in registerReceivers and unregistered in
     * onDestroy.
     */
    private lateinit var mNetworkChangeReceiver: NetworkChangeReceiver
    private lateinit var homeBtnReceiver: HomeBtnReceiver

    private val tag = "VpnMainActivity"
    /**
     * Set in onStop and cleared in onStart. While true, showServerErrorDialog shows nothing.
     */
    private var isStopped = false
    /**
     * HomeBtnReceiver passes three key signals here (home, recent apps, assist). All three report
     * the pending connecting time the same way.
     */
    private val homeBtnListener = object : HomeKeyListener {
        override fun onHomeKey() {
            Logger.log("HomeBtnReceiver", "home click")
            reportUsageDuration()
        }

        override fun onRecentApps() {
            Logger.log("HomeBtnReceiver", "recent click")
            reportUsageDuration()
        }

        override fun onAssist() {
            Logger.log("HomeBtnReceiver", "longHome click")
            reportUsageDuration()
        }
    }
    /**
     * Returns at once when FEATURE_LIVE_ENABLED is set. Otherwise it acts only if a STATE_MSG is
     * still queued. It removes that message, reports how long the attempt has run together with
     * the presenter's connected flag, then resets presenter state. It runs on home-type keys and
     * from onDestroy.
     */
    fun reportUsageDuration() {
        if (FeatureFlags.FEATURE_LIVE_ENABLED) {
            return
        }
        val handler = AppContext.mainHandler
        // A pending message means a connection attempt is still running
        if (handler.hasMessages(ConnStateView.STATE_MSG)) {
            handler.removeMessages(ConnStateView.STATE_MSG)
            val event = ReportFactory.create(ConnectingOutEvent::class.java)
            // Example: TimeStore.startTime was set at 10000 ms and elapsedRealtime now reads 13500
            // ms, so connectingTime is 3500 ms.
            val connectingTime= SystemClock.elapsedRealtime() - TimeStore.startTime
            event.withConnectingTime(connectingTime, presenter.isConnectedState)
            event.report()
            presenter.resetState()
        }
    }
    /**
     * Reached from a connected_btn tap. Only a positive answer goes on: it sets the pending tips
     * and calls requestInterstitialAds, which disables connected_btn until showAd enables it
     * again.
     */
    override fun showVpnConfirmDialog() {
        val message = getString(R.string.vpn_dialog_title)
        presenter.showConfirmDialog(message) { proceed ->
            if (proceed) {
                findViewById<ConnStateView>(R.id.connectView).setPendingTips()
                requestInterstitialAds()
            }
        }
    }
    /**
     * The first call builds the dialog and stores it in noVpnPermissionDialog.
     * setCancelable(false) blocks back and outside taps, so the cancel button is the only way out,
     * and that button finishes the whole activity. Callers check isFinishing and isDestroyed
     * before showing it.
     */
    fun getConnectTipsDialog(): AlertDialog {
        if (noVpnPermissionDialog == null) {
            val content = LayoutInflater.from(this).inflate(R.layout.dialog_connect_tips, null) as LinearLayout
            val dialogTitle = content.findViewById<TextView>(R.id.server_error_dialog_title)
            val dialogDescription = content.findViewById<TextView>(R.id.server_error_dialog_description)
            dialogTitle.setText(R.string.dialog_connect_tips_title)
            dialogDescription.setText(R.string.dialog_connect_tips_des)
            noVpnPermissionDialog = AlertDialog.Builder(this).create()
            noVpnPermissionDialog!!.setContentView(content)
            val cancelButton = content.findViewById<View>(R.id.dialog_cancel_button)
            cancelButton.setOnClickListener {
                finish()
            }
            noVpnPermissionDialog!!.setCancelable(false)
            noVpnPermissionDialog!!.setView(content)
        }
        return noVpnPermissionDialog!!
    }

    /**
     * Removing the callback before posting keeps at most one timeout pending. Example: calls at 0
     * s and 5 s leave only the second post, so reconnecting shows at 20 s, not 15 s.
     */
    override fun startConnectTimeout() {
        findViewById<ConnStateView>(R.id.connectView).setConnecting()
        AppContext.mainHandler.removeCallbacks(connectTimeoutRunnable)
        AppContext.mainHandler.postDelayed(connectTimeoutRunnable, 15_000L)
    }

    /**
     * Unlike the result callbacks, which only remove the timeout, this also resets presenter
     * state.
     */
    override fun cancelConnectTimeout() {
        AppContext.mainHandler.removeCallbacks(connectTimeoutRunnable)
        presenter.resetState()
    }

    /**
     * Resets presenter state, puts the connection view back to disconnected, and starts
     * NotificationService with the "disconnected" label. The timeout Runnable is not removed here.
     */
    override fun onDisconnected() {
        presenter.resetState()
        findViewById<ConnStateView>(R.id.connectView).setDisConnected()
        if (FeatureFlags.FEATURE_LIVE_ENABLED) {
            findViewById<ImageView>(R.id.upgrade_vip_btn).setImageResource(R.drawable.ic_upgrade_vip)
        } else {
            findViewById<ImageView>(R.id.upgrade_vip_btn).setImageResource(R.drawable.ic_upgrade_vip)
        }
        NotificationService.start(this, "disconnected")
    }

   /**
    * Called when configuration is ready, and also directly from onServerListLoaded. A
    * VpnState.state of 7 restores the connected view and starts a region task with a null list.
    * Otherwise, unless a connection is in progress, the tips text switches to ready. That lifts
    * the onClick guard that blocks connect taps while the loading text shows. Last, if the
    * navigation action is the connect action and the presenter is neither connected nor
    * connecting, it starts a connection.
    */
   override fun onPrepared() {
        Logger.log(tag, "onPrepared() called VpnStatus:" + VpnState.state)
        if (VpnState.state == 7L) {
            presenter.startRegionTask(null)
            findViewById<ConnStateView>(R.id.connectView).restoreConnected()
        } else if (!VpnState.isConnecting) {
            findViewById<TextView>(R.id.connect_tips).setText(R.string.connect_tips_ready)
        }
        if (NavActions.currentAction == NavActions.connectAction) {
            if (!presenter.isConnectedState && !presenter.isConnectingState) {
                presenter.startVpnConnection()
            }
        }
    }

    /**
     * Created on first use over tipWrapper. onConnectFailed triggers it and onVpnStatusChanged
     * hides it.
     */
    private val ssPromoteViewProxy: ViewLimiter by lazy {
        val wrapper = findViewById<FrameLayout>(R.id.tipWrapper)
        ViewLimiter(this, wrapper)
    }

    /**
     * onClick compares connect_tips against the loading text set here. Connect taps only toast
     * until onPrepared replaces that text.
     */
    override fun onPreparing() {
        Logger.log(tag, "onPreparing() called VpnStatus:" + VpnState.state)
        findViewById<TextView>(R.id.connect_tips).setText(R.string.connect_tips_loading)
    }

    /**
     * Opens the server error dialog, which is skipped while finishing or stopped. Its retry button
     * calls startVpnConnectionGuard.
     */
    override fun onRetryRequested() {
        showServerErrorDialog()
    }

    /**
     * Handles on the main thread the ToggleEvent that showConnectedStateFor posts. The event's
     * value is not read; only a connected presenter makes the view schedule its timeout with a
     * delay of 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkConnViewState(event: ToggleEvent) {
        if (presenter.isConnectedState) {
            findViewById<ConnStateView>(R.id.connectView).scheduleTimeout(0L)
        }
    }

   /**
    * Either answer cancels the pending timeout. On connected, the view is restored, and the bottom
    * ad container is hidden under FEATURE_LIVE_ENABLED and shown otherwise. On not connected, the
    * view goes back to disconnected. info is not read.
    */
   override fun onConnectedCountry(connected: Boolean, info: LinkedTreeMap<String, String>?) {
        AppContext.mainHandler.removeCallbacks(connectTimeoutRunnable)
        if (connected) {
            findViewById<ConnStateView>(R.id.connectView).restoreConnected()
            if (FeatureFlags.FEATURE_LIVE_ENABLED) {
                findViewById<FrameLayout>(R.id.rl_bottom_container).gone()
                findViewById<ImageView>(R.id.upgrade_vip_btn).setImageResource(R.drawable.ic_upgrade_vip)
            } else {
                findViewById<FrameLayout>(R.id.rl_bottom_container).visible()
                findViewById<ImageView>(R.id.upgrade_vip_btn).setImageResource(R.drawable.ic_upgrade_vip)
            }
        } else {
            findViewById<ConnStateView>(R.id.connectView).setDisConnected()
        }
    }

   /**
    * Error code 2 shows the no-network dialog, whose positive button opens wireless settings, and
    * returns without touching the connection view. Any other code marks the view failed with that
    * code, triggers the promotion view and opens the three-choice error dialog.
    */
   override fun onConnectFailed(errorCode: Int) {
        AppContext.mainHandler.removeCallbacks(connectTimeoutRunnable)
        if (errorCode == 2) {
            if (isFinishing) {
                return
            }
            val builder = MessageDialog.Builder()
            // Declared before the listeners so they can cancel the dialog that build assigns
            // afterwards. The listeners only run once the dialog is shown, by which time it is
            // set.
            var messageDialog: MessageDialog? = null
            builder.setTitle(getString(R.string.al_no_network_title))
            builder.setDescription(getString(R.string.al_no_network_content))
            builder.setNegativeText(getString(R.string.al_cancel))
            builder.setPositiveText(getString(R.string.al_go_to_setting))
            builder.setNegativeListener(object : ActionListener<MessageDialog> {
                override fun onClick(dialog: MessageDialog, v: View) {
                    messageDialog!!.cancel()
                }
            })
            builder.setPositiveListener(object : ActionListener<MessageDialog> {
                override fun onClick(dialog: MessageDialog, v: View) {
                    val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                    startActivity(intent)
                    messageDialog!!.cancel()
                }
            })
            messageDialog = builder.build(this)
            if (!isFinishing) {
                messageDialog.show()
            }
            return
        }
        findViewById<ConnStateView>(R.id.connectView).setConnectFailed(errorCode)
        ssPromoteViewProxy.onTrigger()
        // Choice 0 opens the server list, 1 opens ProtocolActivity with request code 0 (answered
        // in onActivityResult), and 2 retries by routing a fake connect_btn click through
        // onClick.
        presenter.showConnectErrorDialog { which ->
            when (which) {
                0 -> {
                    startActivity(Intent(this, ServerListActivity::class.java))
                }
                1 -> {
                    startActivityForResult(Intent(this, ProtocolActivity::class.java), 0)
                }
                2 -> {
                    val retry = View(this)
                    retry.id = R.id.connect_btn
                    onClick(retry)
                }
            }
        }
    }

    /**
     * Every String posted on the EventBus arrives here. Only "disconnect_to_refresh" does
     * anything: it logs a manual disconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun disconnectToRefresh(msg: String) {
        if ("disconnect_to_refresh" == msg) {
            presenter.logManualDisconnect()
        }
    }

   /**
    * Makes connected_btn clickable again after requestInterstitialAds disabled it. Then it logs
    * the manual disconnect, cancels the interstitial and opens DisconnectResultActivity with the
    * current region's country and name, the server ip and the connection duration. The region and
    * server values are null when none is set.
    */
   override fun showAd() {
        findViewById<StateConnectedView>(R.id.connected_btn).isClickable = true
        presenter.logManualDisconnect()
        mPresenterAd.cancelInterstitial()
        val wrapper = presenter.getCurrentRegion()
        val region = wrapper?.region
        val country = region?.country
        val countryName = region?.regionName
        val server = presenter.currentVpnServer
        DisconnectResultActivity.start(this, country, countryName, server?.ip, findViewById<ConnStateView>(R.id.connectView).getConnectDuration())
    }

    /**
     * Only a loss of connectivity while connected resets presenter state. Regaining connectivity
     * does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkStateChange(networkStateEvent: NetworkStateEvent) {
        if (!networkStateEvent.connected) {
            if (presenter.isConnectedState) {
                presenter.resetState()
            }
        }
    }

   /**
    * Cancels the banner, then reports the connected state for the current region. The wrapper is
    * force-unwrapped, so a current region must already be set when this runs.
    */
   override fun hideAd() {
        mPresenterAd.cancelBanner()
    val wrapper = presenter.getCurrentRegion()
    showConnectedStateFor(true, wrapper!!.region)
    }

    /**
     * For request code 70, RESULT_OK continues as the inner comment describes. Any other result
     * shows a permission dialog: one button opens settings, the other only closes. Request code 0
     * is the ProtocolActivity launch from the drawer and from the connect error dialog; a 10010
     * result from it calls presenter.stopSsVpn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 70) {
            if (resultCode == Activity.RESULT_OK) {
                // Even after permission is granted, the presenter only continues when
                // RegionUtils.shouldUseProxy() is true (as in VpnConnector); any other case shows
                // the connect-tips dialog instead.
                if (RegionUtils.shouldUseProxy()) {
                    presenter.startVpnConnection()
                } else if (!isFinishing && !isDestroyed) {
                    getConnectTipsDialog().show()
                }
            } else {
                if (isFinishing) {
                    return
                }
                val builder = MessageDialog.Builder()
                var messageDialog: MessageDialog? = null
                builder.setTitle(getString(R.string.al_permission_dialog_title))
                builder.setDescription(getString(R.string.al_connect_no_allow))
                builder.setNegativeText(getString(R.string.al_go_to_setting))
                builder.setPositiveText(getString(R.string.al_ok))
                builder.setNegativeListener(object : ActionListener<MessageDialog> {
                    override fun onClick(dialog: MessageDialog, v: View) {
                        // ACTION_VPN_SETTINGS can have no handler on some devices. startActivity
                        // then throws and general settings opens instead, and the finally block
                        // closes the dialog either way.
                        try {
                            startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
                        } catch (e: Exception) {
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        } finally {
                            messageDialog!!.cancel()
                        }
                    }
                })
                builder.setPositiveListener(object : ActionListener<MessageDialog> {
                    override fun onClick(dialog: MessageDialog, v: View) {
                        messageDialog!!.cancel()
                    }
                })
                messageDialog = builder.build(this)
                if (!isFinishing) {
                    messageDialog.show()
                }
            }
        }
        if (requestCode == 0) {
            if (resultCode == 10010) {
                presenter.stopSsVpn()
            }
        }
    }

    /**
     * Dispatches on the view id alone, so the bare View that onConnectFailed builds with the
     * connect_btn id takes the same path as a real tap. connect_btn connects through
     * connectWithInterrupt only when RegionUtils.shouldUseProxy() is true; otherwise the
     * connect-tips dialog appears.
     */
    override fun onClick(v: View?) {
        Logger.log(tag, "onClick() called with: v = [$v]")
        when (v!!.id) {
            R.id.connect_btn -> {
                // While connect_tips still shows the preparing text from onPreparing, a connect
                // tap only shows a toast.
                if (getString(R.string.connect_tips_loading) == findViewById<TextView>(R.id.connect_tips).text) {
                    Toast.makeText(this, getString(R.string.loading_server_config_msg), Toast.LENGTH_SHORT).show()
                    return
                }
                if (RegionUtils.shouldUseProxy()) {
                    presenter.connectWithInterrupt()
                } else if (!isFinishing && !isDestroyed) {
                    getConnectTipsDialog().show()
                }
            }
            // The duration is logged before the confirmation, so it is recorded even if the user
            // then declines to disconnect.
            R.id.connected_btn -> {
                presenter.logConnectedDuration(findViewById<ConnStateView>(R.id.connectView).getConnectDuration())
                showVpnConfirmDialog()
            }
            R.id.connectting_view -> {
                presenter.logConnectCancelled()
            }
            // The click is reported before the checks, so it counts even without a network. Both
            // network checks must pass before the saved config is read.
            R.id.server_layout -> {
                ReportFactory.create(ServerClickEvent::class.java).report()
                if (!SystemUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(resources.getString(R.string.toast_no_network))
                    return
                }
                if (!SystemUtils.getNetworkConnected(this)) {
                    ToastUtils.showToast(resources.getString(R.string.toast_no_network))
                    return
                }
                val currentEntry = LocalConfigFetcher(this).readEntry(VpnProtocolPrefs.getProtocol())
                // The error dialog appears only when there is no saved entry for the current
                // protocol and the local path is empty or null.
                if (currentEntry == null && LocalConfigFetcher(this).getLocalPath().isNullOrEmpty()) {
                    showServerErrorDialog()
                    VpnAnalytics.reportVpnListFailed()
                } else {
                    startActivity(Intent(this, ServerListActivity::class.java))
                }
            }
            // Every tap shows the same fixed toast; no other action follows.
            R.id.upgrade_vip_btn -> {
                AppContext.showToast("Coming soon!")
            }
            else -> {
            }
        }
    }

    /**
     * Order matters here. presenter must exist before initAdPresenter hands it the banner
     * presenter, and before EventBus registration and the config listener can deliver callbacks
     * that use it. The launch count grows by one on each creation. checkForUpdate may open
     * ForcedUpdateActivity or a dialog before the rest of setup runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)
        AppContext.setLaunchCount(AppContext.getLaunchCount() + 1)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        checkForUpdate()
        presenter = VpnMainPresenter(this)
        mPresenterAd = AdPresenter(this)
        initAdPresenter()
        mAdPresenter.inflateAdViews()
        setupToolbarAndButtons()
        presenter.attachContext(this)
        EventBus.getDefault().register(this)
        registerReceivers()
        ServerConfigManager.addListener(regionFetchListener)
        loadBannerAd()
        presenter.showFeedback()
        // Colors the first four characters of the app name, taken from com.lanvarix resources.
        // Example: for a ten-character name, indices 0 to 3 take the color and 4 to 9 keep the
        // default. setSpan throws if the name is shorter than four characters.
        val source = resources.getString(com.lanvarix.R.string.app_name)
        val spannable = SpannableStringBuilder(source)
        val orangeColor = Color.parseColor("#4A9BFF")
        spannable.setSpan(ForegroundColorSpan(orangeColor), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val text = findViewById<TextView>(R.id.tv_main_title)
        text.text = spannable
    }
    /**
     * Registered with ServerConfigManager in onCreate and removed in onDestroy. Each loaded config
     * goes to onServerListFetched. When its normal region list is non-empty, the presenter starts
     * a region task with that list. A null config or an empty list starts nothing.
     */
    private val regionFetchListener = object : ServerConfigManager.ConfigListener {
        override fun onFetchStarted(protocolType: Int) {
            Logger.log(tag, "onStartFetch() called with: protocolType = [$protocolType]")
        }
        override fun onConfigLoaded(protocolType: Int, config: ServerConfigEntry?) {
            onServerListFetched(config)
            config?.normalRegionEntry?.takeIf { it.isNotEmpty() }?.let { regions ->
                SecureLogger.log("当前 region ： " + presenter.getCurrentRegion() + " ---- " + regions[0].toString())
                presenter.startRegionTask(regions)
            }
            Logger.log(tag, "onConfigFetched() called with: protocolType = [$protocolType], config = [$config]")
        }
    }

    /**
     * Fills the server name and icon inside the connection view. A fast-server region, or a last
     * click on the fast server, shows the smart location label and icon. Otherwise the region's
     * flag is set, and its name is shown only when AppConfig holds a saved current region. With no
     * saved region, the smart label and icon replace the flag. No region at all also gives the
     * smart label. vip is not read.
     */
    @SuppressLint("SetTextI18n")
    override fun updateServerInfo(vip: Boolean, wrapper: ServerWrapper?) {
        val connectView = findViewById<ConnStateView>(R.id.connectView)
        if (wrapper?.region != null) {
            if (wrapper.region.isFastServer || AppConfig.isLastClickFastServer()) {
                connectView.findViewById<TextView>(R.id.server_name).text = getString(R.string.smart_location)
                connectView.findViewById<ImageView>(R.id.server_list_btn).setImageResource(R.drawable.ic_server_smart)
            } else {
                connectView.findViewById<ImageView>(R.id.server_list_btn).setImageDrawable(FlagDrawables.getFlagDrawable(this, wrapper.region.country))
                // takeIf gives null for an empty saved region, which sends control into the run
                // block. Example: a normal region with an empty saved region first gets its flag,
                // then the smart icon overwrites it.
                AppConfig.getCurrentRegion().takeIf { it.isNotEmpty() }?.let {
                    connectView.findViewById<TextView>(R.id.server_name).text = wrapper.region.regionName
                } ?: run {
                    connectView.findViewById<TextView>(R.id.server_name).text = getString(R.string.smart_location)
                    connectView.findViewById<ImageView>(R.id.server_list_btn).setImageResource(R.drawable.ic_server_smart)
                }
            }
        } else {
            connectView.findViewById<ImageView>(R.id.server_list_btn).setImageResource(R.drawable.ic_server_smart)
            connectView.findViewById<TextView>(R.id.server_name).text = getString(R.string.smart_location)
        }
    }

    /**
     * Cancels the timeout and hides the promotion and timeout views. It also resets
     * TimeStore.startTime, the base that reportUsageDuration measures from. Connect and banner ads
     * load in both branches below.
     */
    override fun onVpnStatusChanged(region: RegionEntry, info: LinkedTreeMap<String, String>?) {
        AppContext.mainHandler.removeCallbacks(connectTimeoutRunnable)
        ssPromoteViewProxy.hide()
        findViewById<ConnStateView>(R.id.connectView).hideConnectTimeout()
        TimeStore.startTime = SystemClock.elapsedRealtime()
        // Show the result page right away when the connected ad is ready, otherwise load it first
        val result = if (AdManager.isInteractionReady(2)) {
            showConnectedStateFor(true, region)
            Just(Unit)
        } else {
            Nothing
        }
        // The Just branch only evaluates result.value, so when the ad is already ready, no further
        // load with argument 2 happens.
        when (result) {
            is Nothing -> mPresenterAd.loadAd(this, 2)
            is Just -> result.value
        }
        mPresenterAd.loadConnectAd(this)
        mAdPresenter.loadAd()
    }

    /**
     * A null region does nothing. Otherwise the country is turned into a display name through
     * CountryNames for the connected view, and NotificationService starts with the "connected"
     * label.
     */
    private fun showConnectedState(region: RegionEntry?) {
        if (region == null) {
            return
        }
        AppContext.mainHandler.removeCallbacks(connectTimeoutRunnable)
        val country = CountryNames.getCountryName(region.country)
        findViewById<ConnStateView>(R.id.connectView).setConnected(country)
        NotificationService.start(this, "connected")
    }

    /**
     * Always opens ConnectedResultActivity first. When FEATURE_LIVE_ENABLED is on, or the
     * showConnectedAd pref is false (default true), the view is set at once and a ToggleEvent is
     * posted. Otherwise the view updates only if the presenter already reports connected, and no
     * ToggleEvent is posted. status is not read.
     */
    private fun showConnectedStateFor(status: Boolean, region: RegionEntry) {
        val country = region.country
        val countryName = region.regionName
        val current = presenter.currentVpnServer
        ConnectedResultActivity.start(this, country, countryName, current?.ip)
        val showConnectedAd = AppPrefs.getInstance(this@VpnMainActivity)
            .getBoolean(AppPrefs.showConnectedAdConfigKey, true)

        if (FeatureFlags.FEATURE_LIVE_ENABLED || !showConnectedAd) {
            showConnectedState(region)
            EventBus.getDefault().post(ToggleEvent(true))
        } else {
            if (presenter.isConnectedState) {
                showConnectedState(region)
            }
        }
    }
    fun onServerListFetched(config: ServerConfigEntry?) {
    }

    /**
     * An empty or null list is only logged. Otherwise, if no region is selected yet, the saved one
     * is restored, or else the first region and its first profile become current; this assumes
     * that region has at least one profile.
     */
    fun onServerListLoaded(regions: ArrayList<RegionEntry>?) {
        if (!regions.isNullOrEmpty()) {
            // A ping round's own result (its fastest entry first) is not pinged again.
            if (!regions[0].isFastServer) presenter.startRegionTask(regions)
            if (presenter.getCurrentRegion() == null) presenter.restoreCurrentRegion(regions)
            if (presenter.getCurrentRegion() == null) {
                presenter.setCurrentRegionFromServer(ServerWrapper(true, false, 0L, false, regions[0]))
                presenter.setCurrentVpnServer(regions[0].servers[0])
            }
            // vip is true when there is no current region or the current region is a fast server.
            val vip = presenter.getCurrentRegion().let {
                it?.region?.isFastServer ?: true
            }
            updateServerInfo(vip, presenter.getCurrentRegion())
            // Calling onPrepared here sets the ready text, and it may start a connection when the
            // navigation action asks for one.
            onPrepared()
        } else {
            SecureLogger.logDebug("config result: " + regions + "  -- " + regions?.isEmpty())
        }
    }



    /**
     * Must run after presenter is assigned, since the new banner presenter is passed straight to
     * it.
     */
    private fun initAdPresenter() {
        val rootView = findViewById<ViewGroup>(R.id.adPart)
        mAdPresenter = BannerAdPresenter(this, rootView, findViewById<FrameLayout>(R.id.rl_bottom_container))
        presenter.setAdPresenter(mAdPresenter)
    }

    /**
     * Hides the action bar title and the up arrow, then wires the drawer icon, about icon, VIP
     * button, connect view and server layout. The bottom ad container is shown or hidden by
     * FEATURE_LIVE_ENABLED, the same rule onConnectedCountry applies after a connect.
     */
    private fun setupToolbarAndButtons() {

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        findViewById<AppCompatImageView>(R.id.icon_nav).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }

        findViewById<ConnStateView>(R.id.connectView).setConnectClickListener(this)
        findViewById<ImageView>(R.id.upgrade_vip_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ic_tool_about).setOnClickListener {
            startActivity(Intent(this,AboutActivity::class.java))
            overridePendingTransition(2130771981, 2130771984)
        }

        findViewById<ConnStateView>(R.id.connectView).findViewById<RelativeLayout>(R.id.server_layout).setOnClickListener(this)
        if (FeatureFlags.FEATURE_LIVE_ENABLED) {
            findViewById<ImageView>(R.id.upgrade_vip_btn).setImageResource(R.drawable.ic_upgrade_vip)
            findViewById<FrameLayout>(R.id.rl_bottom_container).gone()
        } else {
            findViewById<ImageView>(R.id.upgrade_vip_btn).setImageResource(R.drawable.ic_upgrade_vip)
            findViewById<FrameLayout>(R.id.rl_bottom_container).visible()
        }
        bindMenuListeners()
    }

    /**
     * Six of the seven menu items close the drawer after acting; settings does not. The protocol
     * item uses request code 0, so a 10010 result stops the VPN in onActivityResult. freshPoint
     * stays visible until AppConfig reports the shunt function realized, and tapping the
     * apps-using-VPN item hides it on this screen.
     */
    private fun bindMenuListeners() {
        findViewById<TextView>(R.id.menu_update_vip).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        findViewById<TextView>(R.id.menu_about).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
            overridePendingTransition(2130771981, 2130771984)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        findViewById<ConstraintLayout>(R.id.menu_apps_useing_vpn).setOnClickListener {
            startActivity(Intent(this, AppUseVpnActivity::class.java))
            overridePendingTransition(2130771981, 2130771984)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            findViewById<View>(R.id.freshPoint).visibility = View.GONE
        }

        findViewById<ConstraintLayout>(R.id.protocol).setOnClickListener {
            startActivityForResult(Intent(this, ProtocolActivity::class.java), 0)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        findViewById<TextView>(R.id.menu_share).setOnClickListener {
            ShareUtils.share(this, getString(R.string.app_share_content),getString(R.string.Share))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        findViewById<TextView>(R.id.settings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        findViewById<TextView>(R.id.feed_back).setOnClickListener {
            BrowserLauncher.openFeedback()
            AnalyticsTracker.getInstance(this).logEvent("feedback_click", null)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        findViewById<View>(R.id.freshPoint).visibility = if (AppConfig.isShuntFunctionRealized()) View.GONE else View.VISIBLE
    }

    /**
     * Does nothing without update info, or when the installed versionCode is already at least the
     * latest. Under FEATURE_LIVE_ENABLED, a forced update also needs forceApplyToVip. Show and
     * click events report the original forceUpdate flag, not the adjusted one. Example: installed
     * 40, latest 42, forceUpdate true, live flag on and forceApplyToVip false give the optional
     * dialog, not ForcedUpdateActivity.
     */
    private fun checkForUpdate() {
        val updateInfo = AppConfig.getUpdateVersionInfo() ?: return
        var isForce = updateInfo.forceUpdate
        val latestVersionCode = updateInfo.versioncode
        if (DeviceInfo.versionCode >= latestVersionCode) return
        if (FeatureFlags.FEATURE_LIVE_ENABLED) {
            isForce = isForce && updateInfo.forceApplyToVip
        }
        if (isForce) {
            startActivity(Intent(this@VpnMainActivity, ForcedUpdateActivity::class.java))
        } else {
            if (isFinishing) return
            val builder = MessageDialog.Builder()
            var messageDialog: MessageDialog? = null
            builder.setTitle(updateInfo.updateTitle)
            builder.setDescription(updateInfo.updateContent)
            builder.setPositiveText(updateInfo.okText)
            builder.setNegativeText(updateInfo.cancelText)
            builder.setPositiveListener(object : ActionListener<MessageDialog> {
                override fun onClick(dialog: MessageDialog, v: View) {
                    val event = ReportFactory.create(UpdateClickEvent::class.java)
                    event.withDialogType(updateInfo.forceUpdate)
                    event.report()
                    // isGpLink picks the store launcher; otherwise updateUrl opens as a plain URL.
                    if (updateInfo.isGpLink) {
                        BrowserLauncher.openGooglePlay(this@VpnMainActivity, updateInfo.updateUrl)
                    } else {
                        BrowserLauncher.openUrl(this@VpnMainActivity, updateInfo.updateUrl)
                    }
                    messageDialog!!.cancel()
                }
            })
            builder.setNegativeListener(object : ActionListener<MessageDialog> {
                override fun onClick(dialog: MessageDialog, v: View) { messageDialog!!.cancel() }
            })
            messageDialog = builder.build(this)
            // Taps outside the dialog do not close it, so only its two buttons do.
            messageDialog.setCanceledOnTouchOutside(false)
            if (!isFinishing) {
                messageDialog.show()
                val event = ReportFactory.create(UpdateShowEvent::class.java)
                event.withDialogType(updateInfo.forceUpdate)
                event.report()
            }
        }
    }

    /**
     * Returns quietly when the container is absent or AdConfigManager has no ad id. adView is
     * assigned only inside this branch, so without an ad id it stays uninitialized.
     */
    private fun loadBannerAd() {
        val adContainer = findViewById<FrameLayout>(R.id.ad_view_container) ?: return
        val currentAdId = AdConfigManager.adId ?: ""
        if (currentAdId.isNotEmpty()){
            adView = AdView(this)
            adContainer.addView(adView)
            adView.adUnitId = AdConfigManager.adId
            adView.setAdSize(AdSize.SMART_BANNER)

            // Create an ad request.
            val adRequest = AdRequest.Builder().build()
            // Initiate a generic request to load it with an ad.
            adView.loadAd(adRequest)
        }
    }
    /**
     * lateinit: reading it before loadBannerAd assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adView: AdView

    /**
     * CONNECTIVITY_ACTION broadcasts go to NetworkChangeReceiver. ACTION_CLOSE_SYSTEM_DIALOGS,
     * which the system sends for keys such as home and recent apps, goes to HomeBtnReceiver and
     * from there to homeBtnListener.
     */
    private fun registerReceivers() {
        mNetworkChangeReceiver = NetworkChangeReceiver()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mNetworkChangeReceiver, filter)
        homeBtnReceiver = HomeBtnReceiver(homeBtnListener)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(homeBtnReceiver, intentFilter)
    }

    /**
     * The connect button stays unclickable until showAd turns it back on.
     */
    private fun requestInterstitialAds() {
        findViewById<StateConnectedView>(R.id.connected_btn).isClickable = false
        mPresenterAd.loadAd(this@VpnMainActivity, 3)
        mPresenterAd.loadResultAd(this@VpnMainActivity, 5)
    }
    /**
     * Skipped while finishing, or between onStop and onStart. Reached from onRetryRequested and
     * from the server_layout branch of onClick. Its only button is retry, which calls
     * startVpnConnectionGuard and then closes the dialog.
     */
    private fun showServerErrorDialog() {
        if (isFinishing || isStopped) {
            return
        }
        val builder = MessageDialog.Builder()
        var messageDialog: MessageDialog? = null
        builder.setTitle(getString(R.string.al_server_error_title))
        builder.setDescription(getString(R.string.al_server_error_des))
        builder.setPositiveText(getString(R.string.al_retry))
        builder.setPositiveListener(object : ActionListener<MessageDialog> {
            override fun onClick(dialog: MessageDialog, v: View) {
                presenter.startVpnConnectionGuard()
                messageDialog!!.cancel()
            }
        })
        messageDialog = builder.build(this)
        messageDialog.show()
    }



    /**
     * First reports any pending connecting time, then detaches what onCreate set up: ad and
     * presenter listeners, EventBus, both receivers and the config listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        reportUsageDuration()
        mAdPresenter.unregisterListener()
        presenter.unregisterListeners()
        EventBus.getDefault().unregister(this)
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver)
        }
        unregisterReceiver(homeBtnReceiver)
        ServerConfigManager.removeListener(regionFetchListener)
    }

    /**
     * A server picked in the list becomes current. Its fast-server flag is saved for
     * updateServerInfo, the region and server are set, the labels refresh, and a connection starts
     * 400 ms later on the main handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemClickEvent(event: ItemClickEvent) {
        presenter.logManualDisconnect()
        AppConfig.setLastClickIsFastServer(event.clickedRegion.isFastServer)
        presenter.setCurrentRegionFromServer(ServerWrapper(true, false, 0L, false, event.clickedRegion))
        presenter.setCurrentVpnServer(event.clickedServer)
        updateServerInfo(false, presenter.getCurrentRegion())
        AppContext.mainHandler.postDelayed({
            presenter.startVpnConnection()
            Unit
        }, 400L)

    }

    /**
     * Back closes an open drawer first and consumes the key; otherwise onBackPressed runs and the
     * key is consumed too, so the key up does not run it again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Drawer state is checked first, so back only closes an open drawer and does not leave the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                return true
            } else {
                super.onBackPressed()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Resumes the banner presenter and clears isStopped, so server error dialogs can show again.
     */
    override fun onStart() {
        super.onStart()
        presenter.detachContext(this)
        mAdPresenter.resume()
        isStopped = false
    }

    /**
     * Pauses the banner presenter and sets isStopped, which blocks showServerErrorDialog until
     * onStart.
     */
    override fun onStop() {
        super.onStop()
        mAdPresenter.pause()
        isStopped = true
    }

    /**
     * Acts on a Marker event only while connected and only when no such dialog exists. Reconnect
     * calls presenter.onReconnectRequest, and either button clears vpnAppChangeDialog so a later
     * event can open a new dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUseingVpnAppChange(useingVpnAppChangeEvent: Marker) {
        if (presenter.isConnectedState && vpnAppChangeDialog == null) {
            val builder = MessageDialog.Builder()
            builder.setTitle(getString(R.string.al_change_saved))
            builder.setDescription(getString(R.string.al_change_saved_des))
            builder.setNegativeText(getString(R.string.al_maybe_later))
            builder.setPositiveText(getString(R.string.al_reconnect))
            builder.setNegativeListener(object : ActionListener<MessageDialog> {
                override fun onClick(dialog: MessageDialog, v: View) {
                    vpnAppChangeDialog!!.cancel()
                    vpnAppChangeDialog = null
                }
            })
            builder.setPositiveListener(object : ActionListener<MessageDialog> {
                override fun onClick(dialog: MessageDialog, v: View) {
                    presenter.onReconnectRequest()
                    vpnAppChangeDialog!!.cancel()
                    vpnAppChangeDialog = null
                }
            })
            vpnAppChangeDialog = builder.build(this)
            if (!isFinishing) {
                vpnAppChangeDialog!!.show()
            }
        }
    }

}
