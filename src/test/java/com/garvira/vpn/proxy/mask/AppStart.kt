package com.garvira.vpn.proxy.mask

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garvira.vpn.proxy.mask.activities.ALSplashActivity
import com.garvira.vpn.proxy.mask.activities.PrivacyActivity
import com.garvira.vpn.proxy.mask.activities.VpnMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app as a user does: the launcher activity, privacy consent when asked, the splash
 * ad skipped when it shows, on to the main screen. Robolectric runs the activities another one
 * starts only when asked, so each started activity is built here, as the system would.
 */
fun startApp(maxSeconds: Int = 30): VpnMainActivity {
    // A package without a launcher activity has no launch intent, so this fails at once instead of
    // starting some other screen.
    val launcher = RuntimeEnvironment.getApplication().packageManager
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
    // setup() runs create, start and resume, so the first screen's views are laid out and can be
    // clicked.
    var activity: Activity = Robolectric.buildActivity(ALSplashActivity::class.java, launcher).setup().get()
    // Each round moves the main-looper clock one second, so maxSeconds bounds time as the app sees
    // it, not wall time.
    repeat(maxSeconds) {
        if (activity is VpnMainActivity) return activity as VpnMainActivity
        if (activity is PrivacyActivity) activity.findViewById<View>(R.id.btn_agree).performClick()
        // The skip view can be missing or hidden until the ad shows; it is clicked only when
        // shown.
        if (activity is ALSplashActivity) activity.findViewById<View>(R.id.shooter)?.takeIf { it.isShown }?.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // Taking the next started intent removes it from the queue; null means nothing new was
        // started, so the same screen gets another second.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return@repeat
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        activity = Robolectric.buildActivity(type, next).setup().get()
    }
    // Reached only after maxSeconds rounds without the main screen.
    error("the main screen did not show; last screen: ${activity.javaClass.simpleName}")
}

/** The shown texts of a view tree, in layout order. */
fun shownTexts(view: View): List<String> = when {
    // isShown also checks the parents, so a hidden group drops its whole subtree.
    !view.isShown -> emptyList()
    // Blank texts are left out; an EditText is a TextView, so typed text counts too.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The start command (README, "Start"): runs the app until the main screen shows, prints its
 * texts and saves a screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StandInApp::class, qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val main = startApp()
        // Two more seconds so work the main screen posted at start runs before its texts and
        // picture are taken.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val root = main.window.decorView
        println("Main screen (${main.javaClass.simpleName}):")
        shownTexts(root).forEach { println("  $it") }
        // The qualifiers give a 720 x 1440 px screen (360 x 720 dp at 2 px per dp); a decor view
        // that was never laid out has zero size, and createBitmap throws.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode is what makes draw() paint real pixels here.
        root.draw(Canvas(shot))
        val file = File("target/app-start.png")
        // The path is relative to the working directory; mkdirs lets the first run write the file.
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality 100 has no effect.
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
