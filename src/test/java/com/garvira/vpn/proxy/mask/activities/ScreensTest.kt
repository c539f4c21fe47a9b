/*
 * Drives the screens other than the main one under Robolectric, each through its own views as a
 * user would, and checks what they start, save, post or log. A Subscriber registered on the
 * default EventBus in setUp copies every ItemClickEvent, Marker and String post into posted, which
 * is how the tests see what a screen announced; tearDown unregisters it. await alternates looper
 * idling with 25 ms sleeps for up to 600 rounds and names the optional state when it fails. Parts
 * the host would supply, such as the bound VPN service, launcher apps, the proxy selector and
 * System.exit, are set up by helpers or swapped inside try/finally and put back afterwards.
 */
package com.garvira.vpn.proxy.mask.activities

import android.app.Activity
import app.layout.AdLayoutProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.vpn.proxy.mask.AboutActivity
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.StandInApp
import com.garvira.vpn.proxy.mask.bean.ItemClickEvent
import com.garvira.vpn.proxy.mask.config.LocalConfigFetcher
import com.garvira.vpn.proxy.mask.config.ServerConfigManager
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.event.Marker
import com.garvira.vpn.proxy.mask.network.api.NewCloudConfigManager
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.wifi.NotificationSettings
import com.google.firebase.analytics.FirebaseAnalytics
import com.valdetor.lib.ShadowTunBuilder
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.vpn.VpnService
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.config.ConfigWriter
import com.valdetor.lib.vpn.ss.SSDemoActivity
import com.valdetor.lib.vpn.ss.VpnController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.Permission
import java.util.concurrent.TimeUnit

/** The screens besides the main one, each driven through its own views as a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class, shadows = [ShadowTunBuilder::class])
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every event the subscriber received during the current test, in posting order.
     */
    private val posted = mutableListOf<Any>()

    /**
     * EventBus dispatches by parameter type, so the three handlers catch item picks, markers and
     * plain string commands such as "disconnect_to_refresh".
     */
    inner class Subscriber {
        @Subscribe fun on(e: ItemClickEvent) { posted += e }
        @Subscribe fun on(e: Marker) { posted += e }
        @Subscribe fun on(e: String) { posted += e }
    }

    private val subscriber = Subscriber()

    @Before
    fun setUp() {
        VpnState.state = 0
        AppConfig.setPrivacyPolicy(true)
        EventBus.getDefault().register(subscriber)
        // One second of looper time runs the tasks the app posted at start-up before the test
        // acts.
        idle(1)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(subscriber)

    /**
     * With the default of 0 only the tasks already due are run; a positive value also moves the
     * fake clock forward.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    /**
     * Polls done up to 600 times, each round idling the looper and then sleeping 25 ms, which is
     * about 15 s; on failure the message includes what state() returns.
     */
    private fun await(state: () -> Any? = { null }, done: () -> Boolean) {
        repeat(600) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("not done within 15 s: ${state()}")
    }

    /**
     * The activity is created, started and resumed from the given intent, or from none.
     */
    private inline fun <reified T : Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * Pops the next started activity, or null when nothing is queued.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The texts of the shown message dialog (title, description, buttons). */
    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog().let { d ->
        listOf(R.id.title_text, R.id.description_text, R.id.dlg_ok, R.id.dialog_is_shutdown)
            .mapNotNull { d.findViewById<TextView>(it)?.text?.toString() }
    }

    /** The host's part: the VPN service the app binds, as Android gives it. */
    private fun bindVpnService() {
        val service = Robolectric.buildService(VpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VpnService::class.java), service.onBind(Intent()))
        // The controller's cached service is also cleared, so its next connect binds to this new
        // service.
        VpnController::class.java.getDeclaredField("service").apply { isAccessible = true }.set(VpnController, null)
    }

    @Test
    fun privacyLinksOpenTheBrowserAndQuitClosesTheApp() {
        val privacy = open<PrivacyActivity>()
        // Each of the two texts must hold exactly one ClickableSpan (single() fails otherwise),
        // and the span must cover the privacy policy string.
        for (id in listOf(R.id.tv_item_1, R.id.tv_bottom_privacy)) {
            val view = privacy.findViewById<TextView>(id)
            val text = view.text as Spanned
            val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
            assertEquals(app.getString(R.string.al_privacy_policy), text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
            // Clicking the span must start an ACTION_VIEW intent for the policy page.
            link.onClick(view)
            val browser = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https://www.vendor.example/doc/PrivacyPolicy.html", browser.dataString)
        }
        // Quit both finishes the screen and kills the process, which ShadowProcess records.
        privacy.findViewById<View>(R.id.btn_quit).performClick()
        assertTrue(privacy.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun returnFromBackgroundShowsTheAdOnlySplash() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // a rotation is no return from the background
        controller.recreate()
        // The intent is turned into a string so an unexpected start shows up in the failure
        // message.
        assertNull(nextStarted()?.toString())
        // Stopping and then starting again is a return from the background, and it must bring up
        // the splash in its ad-only mode.
        controller.pause().stop()
        controller.start().resume()
        val splashIntent = nextStarted()!!
        assertEquals(ALSplashActivity::class.java.name, splashIntent.component!!.className)
        assertTrue(splashIntent.getBooleanExtra("ad_only", false))
        val splash = open<ALSplashActivity>(splashIntent)
        // its ad shows, and skipping it returns to the screen
        await { splash.findViewById<View>(R.id.fl_ad_view).isShown }
        // The splash's ad container must hold the ad view by the time the ad is shown.
        assertTrue(splash.findViewById<ViewGroup>(R.id.ad_container).childCount > 0)
        // Skipping finishes the splash without starting anything else, which leaves the settings
        // screen underneath.
        splash.findViewById<View>(R.id.shooter).performClick()
        assertTrue(splash.isFinishing)
        assertNull(nextStarted()?.toString())
    }

    /**
     * The latest dialog, but only while it is still showing; a dismissed one gives null.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun serverListShowsTheSavedRegionsAndATapPicksAServer() {
        // Nothing saved yet: the list can't show, the dialog offers a refresh, which fills it.
        LocalConfigFetcher(app).writeLocal("")
        // With an empty saved list the screen cannot show any regions and offers a refresh in a
        // dialog.
        var list = open<ServerListActivity>()
        await { shownDialog() != null }
        assertEquals(app.getString(R.string.cannot_refresh_server_list), dialogTexts()[0])
        shownDialog()!!.findViewById<View>(R.id.positive_text).performClick()
        val first = list.findViewById<ExpandableListView>(R.id.expandListView)
        // The refresh fills the list and posts "disconnect_to_refresh".
        await { first.expandableListAdapter.groupCount > 0 }
        assertTrue(posted.contains("disconnect_to_refresh"))
        list.finish()

        // the saved list: the fastest entry first, then each region with its load and latency
        list = open()
        var listView = list.findViewById<ExpandableListView>(R.id.expandListView)
        await { listView.expandableListAdapter.groupCount > 0 }
        val adapter = listView.expandableListAdapter
        // The region, load and latency texts of one list row.
        fun texts(v: View) = listOf(R.id.tv_region, R.id.tv_usage, R.id.tv_latency).map { v.findViewById<TextView>(it).text.toString() }
        // The first group that is the Germany region itself and not the fastest-server entry.
        val de = (0 until adapter.groupCount).first { (adapter.getGroup(it) as RegionEntry).run { regionName == "Germany" && !isFastServer } }
        // Row 0 is the fastest-server entry, labelled as the favorite.
        assertEquals(app.getString(R.string.tv_favorite), texts(listView.getChildAt(0))[0])
        // With every group collapsed, list child positions equal group positions, so
        // getChildAt(de) is the Germany row.
        val row = texts(listView.getChildAt(de))
        assertTrue(row[0], row[0].startsWith("Germany ("))
        assertEquals("35%", row[1])
        assertTrue(row[2], row[2].endsWith(" ms"))
        // a region opens on a tap; a server in it is picked and the screen closes
        shadowOf(listView).performItemClick(de)
        idle()
        assertTrue(listView.isGroupExpanded(de))
        assertEquals("Germany 1", texts(listView.getChildAt(de + 1))[0])
        assertNotNull(listView.getChildAt(de + 1).findViewById<ImageView>(R.id.iv_country_flag).drawable)
        // A tap on the server posts a single ItemClickEvent for Germany and closes the list.
        shadowOf(listView).performItemClick(de + 1)
        assertEquals("Germany", posted.filterIsInstance<ItemClickEvent>().single().clickedRegion.regionName)
        assertTrue(list.isFinishing)

        // connected: refreshing and picking ask first
        posted.clear()
        // Connected: from here refresh and pick must ask first.
        VpnState.state = 7
        list = open()
        listView = list.findViewById(R.id.expandListView)
        await { listView.expandableListAdapter.groupCount > 0 }
        val refreshing = list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        list.findViewById<View>(R.id.refresh_img).performClick()
        // The last text of the dialog is the disconnect prompt.
        assertEquals(app.getString(R.string.ser_disconn), dialogTexts().last())
        // Cancel must leave the spinner off and post nothing.
        shownDialog()!!.findViewById<View>(R.id.dlg_cancel).performClick()
        assertFalse(refreshing.isRefreshing || posted.contains("disconnect_to_refresh"))
        // a pull, whose spinner is already on, backed out of with the back key
        refreshing.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refreshing) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Backing out of the dialog must also turn off the spinner that the pull had already
        // started.
        shownDialog()!!.onBackPressed()
        idle()
        assertFalse(refreshing.isRefreshing)
        list.findViewById<View>(R.id.refresh_img).performClick()
        // OK on the prompt starts the refresh and posts the disconnect request.
        shownDialog()!!.findViewById<View>(R.id.dlg_ok).performClick()
        assertTrue(refreshing.isRefreshing && posted.contains("disconnect_to_refresh"))
        await { !refreshing.isRefreshing }
        // Position 0, the fastest entry, asks before picking, and nothing is posted until OK is
        // pressed.
        shadowOf(listView).performItemClick(0)
        assertEquals(app.getString(R.string.prompt_when_select_a_server), dialogTexts().last())
        assertTrue(posted.filterIsInstance<ItemClickEvent>().isEmpty())
        shownDialog()!!.findViewById<View>(R.id.dlg_ok).performClick()
        // After OK, the fastest entry is the region sent.
        assertTrue(posted.filterIsInstance<ItemClickEvent>().single().clickedRegion.isFastServer)
        assertTrue(list.isFinishing)
    }

    @Test
    fun protocolIsSavedReportedAndAChangeAsksToStopShadowsocks() {
        // OpenVPN is set as the current protocol so its row shows as selected.
        VpnProtocolPrefs.setRecommended(false)
        VpnProtocolPrefs.setProtocol(3)
        var page = open<ProtocolActivity>()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.selection3).visibility)
        // A tap on the protocol already in use leaves the page open.
        page.findViewById<View>(R.id.openVpnItem).performClick()
        assertFalse(page.isFinishing)
        // Choosing Shadowsocks saves protocol 2, closes the page with result code 10010 and logs
        // the click event.
        page.findViewById<View>(R.id.ssItem).performClick()
        assertTrue(page.isFinishing)
        assertEquals(2, VpnProtocolPrefs.getProtocol())
        assertEquals(10010, shadowOf(page).resultCode)
        assertTrue(FirebaseAnalytics.getLoggedEvents().any { it.name.contains("click_shadowsocks_protocol") })

        page = open()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.selection4).visibility)
        // Auto turns the recommended setting on and closes the page.
        page.findViewById<View>(R.id.autoItem).performClick()
        assertTrue(VpnProtocolPrefs.isRecommended())
        assertTrue(page.isFinishing)
        page = open()
        assertTrue(page.findViewById<View>(R.id.autoItem).isSelected)
        // Choosing IKEv2 after Auto turns the recommended setting off again and saves protocol 1.
        page.findViewById<View>(R.id.ikev2Item).performClick()
        assertFalse(VpnProtocolPrefs.isRecommended())
        assertEquals(1, VpnProtocolPrefs.getProtocol())
    }

    @Test
    fun settingsKeepTheNotificationSwitch() {
        // The switch is compared with the stored value, so the test holds whatever that value is
        // at the start.
        val before = NotificationSettings.isNotificationAllowed()
        val switch = open<SettingsActivity>().findViewById<CompoundButton>(R.id.notification_switch)
        assertEquals(before, switch.isChecked)
        switch.performClick()
        assertEquals(!before, NotificationSettings.isNotificationAllowed())
        // A new settings screen must show the flipped value, so the setting outlives the screen.
        assertEquals(!before, open<SettingsActivity>().findViewById<CompoundButton>(R.id.notification_switch).isChecked)
    }

    /** Installs a launcher app, as the system lists it. */
    private fun installApp(pkg: String, label: CharSequence, system: Boolean = false) {
        // The label is a CharSequence, which lets a test pass a SpannableString; system apps get
        // FLAG_SYSTEM, which the filter below reads.
        val info = ApplicationInfo().apply {
            packageName = pkg; nonLocalizedLabel = label; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        // The package is installed in the shadow package manager so the app can look it up.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        val activity = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = info }
        // LauncherActivityInfo has no public constructor, so one is built by reflection from a
        // LauncherActivityInfoInternal for the current user.
        val launcherInfo = LauncherActivityInfo::class.java
            .getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }
            .newInstance(app, LauncherActivityInfoInternal(activity, null, Process.myUserHandle()))
        // Registered with LauncherApps, the app shows up in the launcher list that the screen
        // reads.
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), launcherInfo)
    }

    @Test
    fun appsUsingTheVpnAreChosenFilteredSavedAndAnnounced() {
        installApp("com.example.maps", "Maps")
        // A Spanned label checks that names are read as text and not as String only.
        installApp("com.example.books", SpannableString("Books"))
        installApp("com.android.clock", "clock", system = true)
        val page = open<AppUseVpnActivity>()
        val list = page.findViewById<RecyclerView>(R.id.applist)
        await { page.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        idle()
        // Child 0 is the header with the master switch and the filter, so app rows start at index
        // 1.
        fun rows() = (1 until list.childCount).map { list.getChildAt(it) }
        fun names() = rows().map { it.findViewById<TextView>(R.id.item_app_name).text.toString() }
        // Names are sorted without regard to case: "clock" falls between "Books" and "Maps", where
        // a case-sensitive sort would put it last.
        assertEquals(listOf("Books", "clock", "Maps"), names())
        val mainSwitch = list.getChildAt(0).findViewById<CompoundButton>(R.id.main_switch)
        assertTrue(mainSwitch.isChecked)

        // Maps leaves the tunnel: its switch and the master switch go off; the list is saved
        rows()[2].performClick()
        idle()
        assertFalse(rows()[2].findViewById<CompoundButton>(R.id.item_switch).isChecked)
        assertFalse(mainSwitch.isChecked)
        // The saved list names the apps kept out of the tunnel.
        assertTrue(ConfigWriter.readSettingList().contains("com.example.maps"))

        // the filter: only the user's apps
        list.getChildAt(0).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.showTunnel))
        idle()
        assertEquals(listOf("Books", "Maps"), names())
        assertEquals(app.getString(R.string.show_tunnel), list.getChildAt(0).findViewById<TextView>(R.id.all_apps).text.toString())
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.showAll))
        idle()
        assertEquals(3, names().size)

        // the master switch: on puts every app back in the tunnel, off takes them all out
        mainSwitch.performClick()
        idle()
        assertTrue(mainSwitch.isChecked && rows().all { it.findViewById<CompoundButton>(R.id.item_switch).isChecked })
        assertFalse(ConfigWriter.readSettingList().contains("com.example.maps"))
        mainSwitch.performClick()
        idle()
        assertFalse(mainSwitch.isChecked || rows().any { it.findViewById<CompoundButton>(R.id.item_switch).isChecked })
        assertTrue(ConfigWriter.readSettingList().containsAll(listOf("com.example.maps", "com.example.books", "com.android.clock")))
        // on under the filter leaves the hidden clock out; shown again, off then on puts it back in
        for (step in listOf(R.id.showTunnel, 0, R.id.showAll, 0, 0)) {
            if (step == 0) mainSwitch.performClick() else shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(step))
            idle()
        }
        assertFalse(ConfigWriter.readSettingList().contains("com.android.clock"))
        // One more click leaves every app out of the tunnel before the page closes.
        mainSwitch.performClick()
        idle()

        // Closing after a change posts a Marker.
        page.finish()
        assertTrue(posted.any { it is Marker })
        // the next visit shows the saved choice
        val again = open<AppUseVpnActivity>()
        val list2 = again.findViewById<RecyclerView>(R.id.applist)
        await { again.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        idle()
        // Child 3 is Maps (header, Books, clock, Maps), still out of the tunnel as saved.
        assertFalse(list2.getChildAt(3).findViewById<CompoundButton>(R.id.item_switch).isChecked)
        posted.clear()
        again.finish()
        // Closing without a change posts no Marker.
        assertTrue(posted.none { it is Marker })
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val main = open<VpnMainActivity>()
        // Start-up launches are dropped so the queue only holds what the drawer starts.
        shadowOf(app).clearNextStartedActivities()
        // the feedback dialog the main screen asks with: OK writes to support
        assertEquals(app.getString(R.string.feedback), dialogTexts()[0])
        // OK on the feedback dialog starts a mail to the support address.
        shownDialog()!!.findViewById<View>(R.id.positive_text).performClick()
        assertEquals(app.getString(R.string.support_email), nextStarted()!!.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opens the drawer with the nav icon, taps an item, and returns the activity it started,
        // or null.
        fun tap(id: Int): Intent? {
            main.findViewById<View>(R.id.icon_nav).performClick()
            idle()
            main.findViewById<View>(id).performClick()
            idle()
            return nextStarted()
        }
        assertEquals(AboutActivity::class.java.name, tap(R.id.menu_about)!!.component!!.className)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertTrue(open<AboutActivity>().findViewById<TextView>(R.id.tv_about_version).text.contains(DeviceInfo.versionName))
        assertEquals(AppUseVpnActivity::class.java.name, tap(R.id.menu_apps_useing_vpn)!!.component!!.className)
        // The fresh-point badge is hidden once the apps screen has been visited.
        assertEquals(View.GONE, main.findViewById<View>(R.id.freshPoint).visibility)
        assertEquals(SettingsActivity::class.java.name, tap(R.id.settings)!!.component!!.className)
        // Share wraps a text intent in a chooser; the share text is inside EXTRA_INTENT.
        val share = tap(R.id.menu_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(app.getString(R.string.app_share_content), share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val mail = tap(R.id.feed_back)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(app.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(FirebaseAnalytics.getLoggedEvents().any { it.name.contains("feedback_click") })
        // The VIP item starts nothing and closes the drawer; the upgrade button only shows a
        // "Coming soon!" toast.
        assertNull(tap(R.id.menu_update_vip))
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        main.findViewById<View>(R.id.upgrade_vip_btn).performClick()
        assertEquals("Coming soon!", ShadowToast.getTextOfLatestToast())

        // protocol: the page's result reaches the main screen, which stops Shadowsocks on a change
        bindVpnService()
        VpnProtocolPrefs.setRecommended(false)
        VpnProtocolPrefs.setProtocol(3)
        main.findViewById<View>(R.id.protocol).performClick()
        val forResult = shadowOf(main).nextStartedActivityForResult
        // The protocol page is started for a result with request code 0.
        assertEquals(0, forResult.requestCode)
        assertEquals(ProtocolActivity::class.java.name, forResult.intent.component!!.className)
        // Opens the page from the same intent and taps an item; a tap on the protocol already in
        // use keeps the page open, so back closes it; returns the page's result code.
        fun pick(id: Int): Int = open<ProtocolActivity>(forResult.intent).let { page ->
            page.findViewById<View>(id).performClick()
            if (!page.isFinishing) page.onBackPressed()
            shadowOf(page).resultCode
        }
        VpnState.state = 7
        // Picking the protocol already in use, OpenVPN, leaves the connection at state 7.
        shadowOf(main).receiveResult(forResult.intent, pick(R.id.openVpnItem), null)
        idle(1)
        assertEquals(7L, VpnState.state)
        // Picking Shadowsocks, a change, makes the main screen stop the connection, which reaches
        // state 9.
        shadowOf(main).receiveResult(forResult.intent, pick(R.id.ssItem), null)
        await { VpnState.state == 9L }
    }

    @Test
    fun browserShowsTheGivenUrl() {
        val url = "http://127.0.0.1/doc.html"
        val page = open<BrowserActivity>(Intent().putExtra("url", url))
        // The WebView's last loaded URL must be the url extra.
        assertEquals(url, shadowOf(page.findViewById<android.webkit.WebView>(R.id.al_webview)).lastLoadedUrl)
    }

    @Test
    fun maskAdShowsTheSlotAdAndItsSkipCountdown() {
        // With no ad kept for its slot the page closes at once.
        assertTrue(open<MaskAdActivity>().isFinishing)
        // the ad the loader keeps for the slot-0 unit
        val unit = ad.loader.AdUnit("placeholder-admob-unit")
        com.lanvarix.AdManager.getInstance(app).loadAd(ad.loader.AdRequest(unit, AdLayoutProvider()))
        idle()
        // The ad loaded for the unit is filed again under slot 0's page subtitle, which is where
        // the page looks for it.
        ads.manager.AdDataManager.getInstance().putAdInfo(
            ads.manager.AdConfigManager.getPageSubtitle(0), ads.manager.AdDataManager.getInstance().getAdInfo(unit.id)!!
        )
        val page = open<MaskAdActivity>()
        assertFalse(page.isFinishing)
        // The page puts that ad in its placeholder.
        assertEquals(1, page.findViewById<ViewGroup>(R.id.layout_ad_place_holder).childCount)
        val skip = page.findViewById<TextView>(R.id.skip_view)
        // During the countdown neither back nor skip closes the page.
        page.onBackPressed()
        skip.performClick()
        assertFalse(page.isFinishing)
        // 5 s of looper time ends the countdown, and the label turns into the skip text.
        idle(5)
        assertEquals(app.getString(com.lanvarix.R.string.skip_ads), skip.text.toString())
        skip.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun tempListShowsTheServersAndATapPicksOne() {
        VpnProtocolPrefs.setProtocol(3)
        val page = open<TempListConnActivity>()
        val list = page.findViewById<RecyclerView>(R.id.list_view)
        await { list.childCount > 0 }
        fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_region).text.toString() }
        assertEquals(listOf("United States", "Germany", "Japan"), names())

        // a failed refetch (no server reachable) keeps the list
        val saved = System.getProperty("config.server.url")
        // The config URL points at a local port with no server, so the refetch fails.
        System.setProperty("config.server.url", "http://127.0.0.1:9/")
        var failed = false
        val listener = object : ServerConfigManager.ConfigListener {
            override fun onFetchStarted(protocolType: Int) {}
            // A null config in the callback marks the fetch as failed.
            override fun onConfigLoaded(protocolType: Int, config: ServerConfigEntry?) { failed = config == null }
        }
        ServerConfigManager.addListener(listener)
        try {
            ServerConfigManager.fetchServerConfig(3, true, true)
            await { failed }
        } finally {
            ServerConfigManager.removeListener(listener)
            System.setProperty("config.server.url", saved)
        }
        // The failed fetch leaves the three regions in place.
        assertEquals(3, names().size)

        // Row 1 is Germany; tapping it posts the pick and closes the page.
        list.getChildAt(1).performClick()
        assertEquals("Germany", posted.filterIsInstance<ItemClickEvent>().single().clickedRegion.regionName)
        assertTrue(page.isFinishing)
    }

    @Test
    fun ssDemoConnectsAndDisconnectsWithoutCallingTheUriAddress() {
        val asked = mutableListOf<URI>()
        val default = ProxySelector.getDefault()
        // The selector records every URI the process asks about and answers NO_PROXY, so the test
        // can check which hosts were contacted through URL connections.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> = listOf(Proxy.NO_PROXY).also { asked += uri }
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
        try {
            bindVpnService()
            ShadowTunBuilder.built.clear()
            VpnState.state = 0
            val demo = open<SSDemoActivity>()
            demo.findViewById<View>(com.valdetor.lib.R.id.parseBtn).performClick()
            val parsed = demo.findViewById<TextView>(com.valdetor.lib.R.id.parseText).text.toString()
            // Parse must show the link's host and port.
            assertTrue(parsed, parsed.contains("203.0.113.10") && parsed.contains("31270"))
            val uri = "ss://Y2hhY2hhMjAtaWV0Zi1wb2x5MTMwNTo5MllBTUkzQU1xZFU=@203.0.113.10:31270/?outline=1&aa=11"
            demo.findViewById<EditText>(com.valdetor.lib.R.id.editText).setText(uri)
            demo.findViewById<View>(com.valdetor.lib.R.id.connectBtn).performClick()
            // the user accepts the system's VPN dialog
            shadowOf(demo).nextStartedActivityForResult?.let { shadowOf(demo).receiveResult(it.intent, Activity.RESULT_OK, null) }
            // The failure message shows the state and the tun log.
            await({ "${VpnState.state} ${ShadowTunBuilder.built}" }) { VpnState.state == 7L }
            // The tunnel must route everything and be established.
            assertTrue(ShadowTunBuilder.built.contains("route 0.0.0.0/0"))
            assertTrue(ShadowTunBuilder.built.contains("establish"))
            demo.findViewById<View>(com.valdetor.lib.R.id.disconnectBtn).performClick()
            await { VpnState.state == 9L }
            // No URL connection may go to the link's own server address.
            assertTrue(asked.toString(), asked.none { it.host == "203.0.113.10" })
            // a tap on connect with no link shows why instead of connecting
            demo.findViewById<EditText>(com.valdetor.lib.R.id.editText).setText("")
            demo.findViewById<View>(com.valdetor.lib.R.id.connectBtn).performClick()
            shadowOf(demo).nextStartedActivityForResult?.let { shadowOf(demo).receiveResult(it.intent, Activity.RESULT_OK, null) }
            assertEquals("not ss uri", demo.findViewById<TextView>(com.valdetor.lib.R.id.statusText).text.toString())
        } finally {
            ProxySelector.setDefault(default)
        }
    }

    /** Traps System.exit, which the forced-update screen calls on its way out. */
    private class ExitTrap : SecurityManager() {
        /**
         * Every other permission check passes, so only exit is trapped.
         */
        override fun checkPermission(perm: Permission) {}
        /**
         * System.exit becomes a SecurityException carrying its status, which the test can catch.
         */
        override fun checkExit(status: Int) {
            throw SecurityException("exit $status")
        }
    }

    /**
     * The action must end in System.exit(0); returning normally fails the test.
     */
    private fun assertExits(action: () -> Unit) {
        try {
            action()
            fail("the app did not exit")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        }
    }

    @Test
    fun forcedUpdateOpensTheStoreAndEveryWayOutClosesTheApp() {
        val country = DeviceInfo.simCountry
        // The SIM country is set only while the update config is requested, and the wait lasts
        // until that config reports a forced update.
        DeviceInfo.simCountry = "ir"
        NewCloudConfigManager().requestUpdateConfig()
        await { AppConfig.getUpdateVersionInfo()?.forceUpdate == true }
        DeviceInfo.simCountry = country
        val info = AppConfig.getUpdateVersionInfo()!!
        // The trap is in place only inside the try; finally removes it again.
        System.setSecurityManager(ExitTrap())
        try {
            var page = Robolectric.buildActivity(ForcedUpdateActivity::class.java).setup()
            assertEquals(info.updateTitle, dialogTexts()[0])
            // The update button opens the store page and exits.
            assertExits { shownDialog()!!.findViewById<View>(R.id.positive_text).performClick() }
            assertEquals(info.updateUrl, nextStarted()!!.dataString)
            assertTrue(FirebaseAnalytics.getLoggedEvents().any { it.name.contains("update_click") })
            // Tasks still queued on the looper also end in exit.
            assertExits { idle() }
            page.destroy()

            // back cancels the dialog
            page = Robolectric.buildActivity(ForcedUpdateActivity::class.java).setup()
            assertExits {
                // Back cancels the dialog, which finishes the page and exits.
                shownDialog()!!.onBackPressed()
                idle()
            }
            assertTrue(page.get().isFinishing)
            page.destroy()
        } finally {
            System.setSecurityManager(null)
        }
    }
}
