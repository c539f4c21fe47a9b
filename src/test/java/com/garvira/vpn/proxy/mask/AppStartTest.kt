/*
 * Starts the app from the launcher through startApp and checks the main screen it reaches. Privacy
 * consent is stored, the connect widget is in its idle state with a server named, the banner holds
 * the configured unit, and the navigation drawer opens from its icon.
 */
package com.garvira.vpn.proxy.mask

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.widget.conn2.ConnStateView
import com.garvira.vpn.proxy.mask.widget.conn2.StateConnectedView
import com.garvira.vpn.proxy.mask.widget.conn2.StateConnectingView
import com.garvira.vpn.proxy.mask.widget.conn2.StateNormalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AppStartTest {
    @Test
    fun startsThroughSplashAndConsentToTheMainScreen() {
        // Consent is not stored at first. startApp presses agree on the privacy screen, which
        // stores it.
        assertFalse(AppConfig.isPrivacyPolicy())
        val main = startApp()
        assertTrue(AppConfig.isPrivacyPolicy())

        // Of the three state views only the normal one is shown. The connecting and connected
        // views are GONE.
        val states = main.findViewById<ConnStateView>(R.id.connectView)
        val idle = states.findViewById<StateNormalView>(R.id.connect_btn)
        assertTrue(idle.isShown)
        assertEquals(View.GONE, states.findViewById<StateConnectingView>(R.id.connectting_view).visibility)
        assertEquals(View.GONE, states.findViewById<StateConnectedView>(R.id.connected_btn).visibility)
        assertTrue(states.findViewById<View>(R.id.server_layout).isShown)
        assertTrue(states.findViewById<TextView>(R.id.server_name).text.isNotEmpty())
        // the banner at the bottom, its unit from the ad config (the cloud config's)
        val banner = main.findViewById<ViewGroup>(R.id.ad_view_container).getChildAt(0) as ViewGroup
        assertEquals("Ad banner-unit-1", (banner.getChildAt(0) as TextView).text)
        assertTrue(banner.isShown)

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Tapping the menu icon starts the drawer's slide. The loop below advances time and
        // scrolling in 100 ms steps, 1 s in all, until the drawer is fully open.
        main.findViewById<View>(R.id.icon_nav).performClick()
        // the frames that Android draws while the drawer slides in
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }
}
