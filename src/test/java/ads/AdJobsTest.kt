/*
 * Robolectric tests of the ad layer that drive loads through the main looper and check the results
 * through listener callbacks, stored counters and the views an ad fills. Each test starts from
 * resetSharedState and may then replace the bundled ad config by writing JSON through
 * AdCache.setAdId. A stored config takes the place of the bundled one in full, so pages it leaves
 * out have no ads. Listeners append short words to events, and the assertions compare that list,
 * so the order of loads, idles and clicks in a test decides what gets recorded.
 */
package ads

import ad.AdLifecycle
import ad.loader.AdManager
import ad.loader.AdRequest
import ad.loader.AdUnit
import ads.manager.AdConfigManager
import ads.manager.AdLoadListener
import ads.manager.ExtendedLoadListener
import ads.manager.InteractionListener
import ads.manager.InterstitialAdInfo
import ads.manager.NativeAdCache
import ads.manager.NativeAdInfo
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import app.cache.FacebookNativeAdInfo
import app.layout.AdLayoutProvider
import app.prefs.AdCache
import com.facebook.ads.NativeAdLayout
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.resetSharedState
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanvarix.R
import com.ui.AdContainerLayout
import com.ui.AdSkipView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdJobsTest {
    private lateinit var app: Application
    /**
     * JUnit makes a new instance for each test, so the list starts empty. Tests clear it
     * themselves between phases.
     */
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Shared code reaches the context through AppContext.application, so it has to be set
        // before resetSharedState and before any ad call.
        AppContext.application = app
        resetSharedState()
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock. Loads post their
     * callbacks there, so assertions after a load need this call first.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds one config entry. For example, entry("low", "", 1, 0) gives
     * {"id":"low","id2":"","priority":1,"platform2":0}. The tests put AdMob ids in id with
     * platform 0 and Audience Network ids in id2 with platform 1.
     */
    private fun entry(id: String, id2: String, priority: Int, platform: Int) =
        """{"id":"$id","id2":"$id2","priority":$priority,"platform2":$platform}"""

    /**
     * Stores a whole config under one page key. For example, store("ConnectedId", a, b) saves
     * {"ConnectedId":[a,b]}, and every other key, the banner id included, is then absent.
     */
    private fun store(key: String, vararg entries: String) =
        AdCache.setAdId(app, """{"$key":[${entries.joinToString(",")}]}""")

    /**
     * Records each load by the class name of its ad info, so tests can tell a NativeAdInfo from a
     * FacebookNativeAdInfo.
     */
    private fun pageListener() = object : ExtendedLoadListener {
        override fun onAdReady(pageType: Int) { events += "clicked" }
        override fun onAdFailedToLoad(pageType: Int, errorCode: Int, error: String) { events += "failed $errorCode" }
        override fun onAdLoaded(pageType: Int, adInfo: Any) { events += "loaded ${adInfo.javaClass.simpleName}" }
    }

    private fun interactionListener() = object : InteractionListener {
        override fun onAdShown(pageType: Int) { events += "shown" }
        override fun onAdClicked(pageType: Int) { events += "clicked" }
        override fun onAdClosed(pageType: Int) { events += "closed" }
    }

    @Test
    fun bundledConfigIsReadByPriorityAndTheStoredOneWins() {
        // Page 0 of the bundled config comes back highest priority first, AdMob before Audience
        // Network. Each entry is named by its AdMob id, or by its Audience Network id when the
        // AdMob id is empty.
        val bundled = AdConfigManager.loadAds(0)!!
        assertEquals(listOf("placeholder-admob-splash" to 0, "placeholder-fan-splash" to 1),
            bundled.map { (it.adMobId!!.ifEmpty { it.facebookId }) to it.platform })
        assertEquals("placeholder-admob-banner", AdConfigManager.adId)

        // The priorities are stored out of order as 1, 3, 2. loadAds(1) returns them sorted high
        // to low as 3, 2, 1, which shows that page 1 reads the ConnectedId key.
        store("ConnectedId", entry("low", "", 1, 0), entry("", "high", 3, 1), entry("mid", "", 2, 0))
        assertEquals(listOf(3, 2, 1), AdConfigManager.loadAds(1)!!.map { it.priority })
        // a stored config without a banner id or without the page
        assertEquals("", AdConfigManager.adId)
        assertEquals(null, AdConfigManager.loadAds(0))
    }

    @Test
    fun pageAdLoadsCachesAndShowsInItsContainer() {
        // Page 1 loads its native ad. After the looper runs, the listener reports a NativeAdInfo
        // and the ad waits in the cache.
        AdManager.loadAd(app, 1, pageListener())
        idle()
        assertEquals(listOf("loaded NativeAdInfo"), events)
        assertTrue(AdManager.isAdReady(1))

        val container = AdContainerLayout(app)
        // Showing uses up the cached ad. The ad view is added as the container's last child,
        // isAdReady turns false and the active show count goes from 0 to 1.
        AdManager.showAd(container, 1)
        val adView = container.getChildAt(container.childCount - 1) as UnifiedNativeAdView
        assertEquals("Ad placeholder-admob-connected", (adView.headlineView as TextView).text)
        assertFalse(AdManager.isAdReady(1))
        assertEquals(1, AdCache.getActiveAdShowCount(app))

        // A click on the call-to-action raises the active click count to 1 and reaches the
        // listener.
        adView.callToActionView.performClick()
        assertEquals(1, AdCache.getActiveAdClickCount(app))
        assertEquals("clicked", events.last())
    }

    @Test
    fun interstitialLoadsShowsAndClosesThroughTheListener() {
        // The interstitial needs a started Activity to show over.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var loaded: Any? = null
        val loadListener = object : AdLoadListener {
            override fun onAdLoaded(pageType: Int, adInfo: Any?) { loaded = adInfo }
            override fun onAdFailedToLoad(pageType: Int, errorCode: Int, error: String) { events += "failed $errorCode" }
        }
        AdManager.loadAdWithCallback(activity, 2, loadListener)
        idle()
        assertTrue(AdManager.isInteractionReady(2))
        AdManager.setInteractionListener(2, interactionListener())
        // Under Robolectric the interstitial is a dialog. Dismissing it closes the ad, and the
        // listener set just before reports shown and then closed.
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertEquals(listOf("shown", "closed"), events)
        assertEquals(1, AdCache.getActiveAdShowCount(app))

        // the next load of the page uses the unit id now configured, not the first one
        store("ConnectedInterId", entry("placeholder-admob-other", "", 1, 0))
        AdManager.loadAdWithCallback(activity, 2, loadListener)
        idle()
        assertEquals("placeholder-admob-other", (loaded as InterstitialAdInfo).interstitialAd.adUnitId)

        // Audience Network interstitial
        events.clear()
        // Page 3 reads DisconnectInterId. Its only entry has an Audience Network id with platform
        // 1.
        store("DisconnectInterId", entry("", "placeholder-fan-x", 1, 1))
        AdManager.loadAdWithCallback(activity, 3, loadListener)
        idle()
        AdManager.setInteractionListener(3, interactionListener())
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertEquals(listOf("shown", "closed"), events)
        // Once closed, the page holds no interstitial until it is loaded again.
        assertFalse(AdManager.isInteractionReady(3))
    }

    @Test
    fun dailyCapsRefuseAndResetOnANewDay() {
        // With these counters and a last load time of now, NativeAdCache refuses the AdMob load at
        // once and reports error -2. No idle is needed before checking.
        AdCache.setAdClickCount(app, 5)
        AdCache.setAdShowCount(app, 1)
        AdCache.setActiveAdShowCount(app, 1)
        AdCache.setLastNativeAdLoadTime(app, System.currentTimeMillis())
        NativeAdCache.loadAd(app, 5, "placeholder-admob-disconnect", pageListener())
        assertEquals(listOf("failed -2"), events)

        // refused by AdMob, the page falls back to the next id: Audience Network, shown in the container
        events.clear()
        AdManager.loadAd(app, 5, pageListener())
        idle()
        assertEquals(listOf("loaded FacebookNativeAdInfo"), events)
        val container = AdContainerLayout(app)
        AdManager.showAd(container, 5)
        // The Audience Network ad is inflated into the container's NativeAdLayout at index 1,
        // rather than added as its last child.
        val fbLayout = container.getAdContainer(1) as NativeAdLayout
        assertEquals("Ad placeholder-fan-disconnect",
            fbLayout.getChildAt(0).findViewById<TextView>(R.id.native_ad_title).text)

        events.clear()
        // Moving the last load time back 24 hours makes the next load fall on a new day. The
        // counters reset, the same AdMob request now loads, and the active show count reads 0.
        AdCache.setLastNativeAdLoadTime(app, System.currentTimeMillis() - 24 * 3600 * 1000L)
        NativeAdCache.loadAd(app, 5, "placeholder-admob-disconnect", pageListener())
        idle()
        assertEquals(listOf("loaded NativeAdInfo"), events)
        assertEquals(0, AdCache.getActiveAdShowCount(app))
    }

    @Test
    fun unitKeyedAdsLoadOnceUntilExpired() {
        val callback = object : AdLifecycle.Callback {
            override fun onEvent(event: String?, type: String?) {}
            override fun onSuccess(type: String?) { events += "success $type" }
            override fun onFailure(type: String?) { events += "failure $type" }
        }
        AdLifecycle.register(callback)
        // The unit-keyed manager from com.lanvarix, which is separate from the page-keyed
        // ad.loader.AdManager used above.
        val manager = com.lanvarix.AdManager.getInstance(app)
        val unit = AdUnit("placeholder-admob-unit")
        assertFalse(manager.hasAd(unit))
        manager.loadAd(AdRequest(unit, AdLayoutProvider()))
        idle()
        assertTrue(manager.hasAd(unit))
        assertTrue(manager.getAdView(unit) is UnifiedNativeAdView)
        val first = ads.manager.AdDataManager.getInstance().getAdInfo(unit.id)

        // a fresh ad is reported loaded without a new request; an expired one is replaced
        manager.loadAd(AdRequest(unit, AdLayoutProvider()))
        idle()
        // A second load while the ad is still fresh keeps the very same ad info object, yet it
        // still reports success.
        assertSame(first, ads.manager.AdDataManager.getInstance().getAdInfo(unit.id))
        // Moving the looper clock 31 minutes ahead makes the stored ad expire, so the next load
        // replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        manager.loadAd(AdRequest(unit, AdLayoutProvider()))
        idle()
        assertNotSame(first, ads.manager.AdDataManager.getInstance().getAdInfo(unit.id))
        assertTrue(ads.manager.AdDataManager.getInstance().getAdInfo(unit.id) is NativeAdInfo)
        // An empty unit id reports failure with an empty type, which gives the "failure " entry
        // with its trailing space.
        manager.loadAd(AdRequest(AdUnit(""), AdLayoutProvider()))
        AdLifecycle.unregister(callback)
        // Three successes, one for each load of the unit including the cached one, followed by the
        // single failure.
        assertEquals(List(3) { "success ${unit.id}" } + "failure ", events)
    }

    @Test
    fun skipViewCountsDownThenSkips() {
        // After the first idle the countdown shows 4. A click before it ends does not reach
        // enableClickListener.
        val view = AdSkipView(app)
        var skipped = false
        view.enableClickListener = android.view.View.OnClickListener { skipped = true }
        view.startCountDown()
        idle()
        assertEquals(app.getString(R.string.skip_ads_format, 4L), view.text.toString())
        view.performClick()
        assertFalse(skipped)
        // 4.1 seconds lets the countdown run out. The label then turns to the plain skip text and
        // a click passes through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100))
        assertEquals(app.getString(R.string.skip_ads), view.text.toString())
        view.performClick()
        assertTrue(skipped)
    }
}
