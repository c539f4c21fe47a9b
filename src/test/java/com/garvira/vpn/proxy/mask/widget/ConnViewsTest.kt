/*
 * Exercises custom widgets under Robolectric: ConnStateView's connect states, tips and timer;
 * AppsListAdapter rows below a header in a RecyclerView; and a progress bar, shine image and guide
 * cursor that animate themselves. Time is driven by idling the paused main looper for set spans
 * through idle, so delayed posts fire without real waiting. All views share one Activity set up at
 * construction and themed with AppTheme. AppContext.application is assigned before that activity
 * or any view is created.
 */
package com.garvira.vpn.proxy.mask.widget

import android.app.Activity
import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.adapter.AppsListAdapter
import com.garvira.vpn.proxy.mask.adapter.HeaderFooterAdapter
import com.garvira.vpn.proxy.mask.db.pojo.AppInfo
import com.garvira.vpn.proxy.mask.ui.GuidePointView
import com.garvira.vpn.proxy.mask.view.CircleTextProgressbar
import com.garvira.vpn.proxy.mask.view.ShineImageView
import com.garvira.vpn.proxy.mask.widget.conn2.ConnStateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnViewsTest {
    /**
     * Runs before the context initializer below, so AppContext.application is already set when the
     * activity and views are built.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContext.application = it }
    // The views' posts (the 1.5 s failure text, the connected time) run once they sit in a window.
    private val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(R.style.AppTheme) }

    /**
     * Advances the main looper's clock by ms and runs every task due within that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun connectStatesSwitchButtonsTipsAndDuration() {
        val view = ConnStateView(context)
        context.setContentView(view)
        // Lets the view's first posts run before states are switched.
        idle(100)
        // Each state should leave exactly one of these three views visible.
        fun shown() = listOf(R.id.connect_btn, R.id.connectting_view, R.id.connected_btn)
            .filter { view.findViewById<View>(it).visibility == View.VISIBLE }
        fun tips() = view.findViewById<TextView>(R.id.connect_tips).text.toString()

        view.setConnecting()
        assertEquals(listOf(R.id.connectting_view), shown())
        assertEquals(app.getString(R.string.connect_tips_connecting), tips())
        // Connecting queues a STATE_MSG message on the shared main handler; setConnected must
        // remove it, as checked below.
        assertTrue(AppContext.mainHandler.hasMessages(STATE_MSG))

        view.setConnected("US")
        // 61,500 ms of looper time is read back exactly as the duration. The button's last line
        // shows whole seconds only, 00:01:01.
        idle(61_500)
        assertEquals(listOf(R.id.connected_btn), shown())
        assertEquals(app.getString(R.string.connect_tips_connected), tips())
        assertFalse(AppContext.mainHandler.hasMessages(STATE_MSG))
        assertEquals(61_500L, view.getConnectDuration())
        assertEquals("00:01:01", view.findViewById<TextView>(R.id.connected_btn).text.lines().last())

        // A new view (the screen built again) takes the start time back from the preferences.
        val again = ConnStateView(context)
        // The clock has not moved since, so the restored duration matches the first view's
        // exactly.
        again.restoreConnected()
        assertEquals(61_500L, again.getConnectDuration())

        // Failure code 1 shows the watchdog tip; after 1,500 ms it turns into the disconnected
        // tip.
        view.setConnectFailed(1)
        assertEquals(listOf(R.id.connect_btn), shown())
        assertEquals(app.getString(R.string.connect_tips_err_watchdog), tips())
        idle(1_500)
        assertEquals(app.getString(R.string.connect_tips_disconnected), tips())
    }

    @Test
    fun appListRowsSitBelowTheHeaderAndReportTheirDataIndex() {
        val apps = arrayListOf(appInfo("a.A", "Alpha", pinned = true), appInfo("b.B", "Beta", pinned = false))
        val adapter = AppsListAdapter(context)
        var clicked: Pair<Int, AppInfo>? = null
        adapter.setItems(apps)
        adapter.setHeaderView(ApplistHeader(context))
        // The listener receives the data index, which is one less than the adapter position
        // because of the header.
        adapter.setOnItemClickListener(HeaderFooterAdapter.OnItemClickListener<AppInfo> { i, item -> clicked = i to item })
        // The app-list screen turns change animations off, so a changed row is rebound in place.
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context); itemAnimator = null; this.adapter = adapter
        }
        // Measures and lays out at 1080 by 1920 exactly, so rows are created and bound without any
        // window.
        fun layout() = list.run { measure(1080 or EXACT, 1920 or EXACT); layout(0, 0, 1080, 1920) }
        layout()

        // The header plus two rows.
        assertEquals(3, list.childCount)
        assertTrue(list.getChildAt(0) is ApplistHeader)
        // Data index i sits at child i + 1, since the header is child 0.
        fun row(i: Int) = list.getChildAt(i + 1)
        assertEquals("Beta", row(1).findViewById<TextView>(R.id.item_app_name).text)
        assertFalse(row(1).findViewById<SwitchCompat>(R.id.item_switch).isChecked)
        row(1).performClick()
        assertEquals(1 to apps[1], clicked)

        apps[1].pinned = true
        // setItem with data index 1 must refresh only Beta's row, while Alpha's row stays checked.
        adapter.setItem(apps[1], 1)
        layout()
        assertTrue(row(1).findViewById<SwitchCompat>(R.id.item_switch).isChecked)
        assertTrue(row(0).findViewById<SwitchCompat>(R.id.item_switch).isChecked)
    }

    @Test
    fun progressShineAndGuideCursorMoveOnTheirOwn() {
        val bar = CircleTextProgressbar(context, null)
        context.setContentView(bar)
        val steps = mutableListOf<Int>()
        // A 1,000 ms run should be near half after 500 ms of looper time, accepted as 40 to 60.
        bar.setTimeMillis(1_000)
        bar.setProgressListener(0) { _, progress -> steps += progress }
        bar.start()
        idle(500)
        assertTrue("${bar.progress}", bar.progress in 40..60)
        // The listener passed with 0 gets each step, and its last value equals the bar's current
        // progress.
        assertEquals(bar.progress, steps.last())

        val shine = ShineImageView(context)
        // The flag is cleared after run(), so only redraws in the next 100 ms count.
        shine.run()
        shadowOf(shine).clearWasInvalidated()
        idle(100)
        assertTrue(shadowOf(shine).wasInvalidated())

        val guide = GuidePointView(context, null)
        // A spec of 0 is UNSPECIFIED with size 0 on both axes, so the dots take their own size.
        guide.run { measure(0, 0); layout(0, 0, measuredWidth, measuredHeight) }
        val dots = guide.findViewById<ViewGroup>(R.id.ll_guide_point_container)
        // Page 1 half scrolled should put the cursor's left margin at 1.5 dot steps; a 20 px step,
        // for example, gives 30.
        guide.onPageScrolled(1, 0.5f, 0)
        val step = dots.getChildAt(1).left - dots.getChildAt(0).left
        assertTrue(step > 0)
        assertEquals(step * 3 / 2, (guide.findViewById<View>(R.id.iv_guide_point).layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
    }

    private fun appInfo(cls: String, name: String, pinned: Boolean) =
        AppInfo(cls, cls.substringBefore('.'), name, ColorDrawable(), true, pinned)

    private companion object {
        // Must equal the message code ConnStateView posts on AppContext.mainHandler; the test only
        // checks whether such a message is pending.
        const val STATE_MSG = 270532614
        // OR-ed with a size to form an exact MeasureSpec in layout(); 1080 fits in the size bits.
        const val EXACT = View.MeasureSpec.EXACTLY
    }
}
