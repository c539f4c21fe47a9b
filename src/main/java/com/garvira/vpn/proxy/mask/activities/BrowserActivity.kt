/*
 * Shows a web page in a WebView. onCreate sets up the view, then loads the "url" string extra from
 * the launching intent if it is present and non-empty. The back key steps back through the page
 * history before it leaves the activity, and onDestroy removes the view's children and destroys
 * it.
 */
package com.garvira.vpn.proxy.mask.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.BaseActivity
import kotlinx.android.synthetic.main.activity_browser.*

class BrowserActivity : BaseActivity() {


    private fun loadUrlFromIntent() {
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            val url = extras.getString("url")
            if (url != null && url.isNotEmpty()) {
                al_webview.loadUrl(url)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // JavaScript is turned on, and text is decoded as UTF-8 by default.
        al_webview.settings.javaScriptEnabled = true
        al_webview.settings.defaultTextEncodingName = "UTF-8"
        al_webview.isScrollbarFadingEnabled = true
        al_webview.webChromeClient = ChromeClient()
        al_webview.webViewClient = ViewClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        setupWebView()
        loadUrlFromIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (al_webview != null) {
            al_webview.removeAllViews()
            al_webview.destroy()
        }
    }

    // Back moves one page back while history exists; any other key, or back with no history, goes
    // to the default handling.
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK != keyCode || !al_webview.canGoBack()) {
            return super.onKeyDown(keyCode, event)
        }
        al_webview.goBack()
        return true
    }

    internal class ChromeClient : WebChromeClient()

    // Every link loads in this same WebView instead of being passed to another app, and returning
    // true marks the load as handled here.
    internal class ViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}
