/*
 * Gives an Activity a property that finds the browser WebView by id on every read.
 */
package kotlinx.android.synthetic.main.activity_browser

import android.app.Activity
import android.webkit.WebView
import com.garvira.vpn.proxy.mask.R

val Activity.al_webview: WebView get() = findViewById(R.id.al_webview)
