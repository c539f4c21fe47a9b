/*
 * Serves as the privacy consent gate. It shows two texts in which the privacy policy name is a
 * tappable link that opens the policy page. Agreeing stores the consent in AppConfig and moves on
 * to the splash screen. Quitting finishes every tracked activity and kills the process.
 */
package com.garvira.vpn.proxy.mask.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.garvira.android.utils.ActivityTracker
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.utils.BrowserLauncher
import java.util.Locale

class PrivacyActivity : CompatStatusBarActivity() {
    /**
     * Puts the policy name into the format resource and makes the first occurrence of it
     * clickable. The resource must contain a placeholder so the name appears in the text;
     * otherwise indexOf returns -1 and the span range would be invalid. For example, if the name
     * has 14 characters and begins at index 20, the span covers 20 to 34.
     */
    private fun applyPolicyLink(textView: TextView, resStr: Int) {
        val action = getString(R.string.al_privacy_policy)
        // Locale.US keeps the formatting the same whatever the device language.
        val text = String.format(Locale.US, getString(resStr), action)
        val spannableStringBuilder = SpannableStringBuilder(text)
        val startIndex = text.indexOf(action)
        val endIndex = startIndex + action.length
        spannableStringBuilder.setSpan(
            PolicyLinkSpan(),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannableStringBuilder
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        val tvPrivacyLink1 = findViewById<AppCompatTextView>(R.id.tv_item_1)
        applyPolicyLink(tvPrivacyLink1, R.string.text_pp_warning_1)

        val tvPrivacyLink2 = findViewById<AppCompatTextView>(R.id.tv_bottom_privacy)
        applyPolicyLink(tvPrivacyLink2, R.string.text_pp_warning_content)

        // Consent is stored before the splash screen is started, and this screen is finished so
        // back cannot return to it.
        findViewById<AppCompatTextView>(R.id.btn_agree).setOnClickListener {
            AppConfig.setPrivacyPolicy(true)
            startActivity(Intent(this, ALSplashActivity::class.java))
            finish()
        }
        findViewById<AppCompatTextView>(R.id.btn_quit).setOnClickListener(QuitClickListener)
    }

    override fun getStatusBarColor() = Color.TRANSPARENT

    /**
     * This is a single shared listener object because it holds no state.
     */
    private object QuitClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            ActivityTracker.finishAll()
            Process.killProcess(Process.myPid())
        }
    }

    private class PolicyLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            BrowserLauncher.openUrl("https://www.vendor.example/doc/PrivacyPolicy.html")
        }

        /**
         * Draws the link underlined in a fixed color with no background, in place of the theme's
         * default link style.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
            ds.strokeWidth = 0.5f
            ds.color = Color.parseColor("#FF4990FA")
            ds.bgColor = Color.TRANSPARENT
            ds.linkColor = Color.parseColor("#FF4990FA")
        }
    }
}
