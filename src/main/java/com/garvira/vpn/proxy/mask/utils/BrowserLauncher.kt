package com.garvira.vpn.proxy.mask.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garvira.vpn.proxy.mask.R

/**
 * Opens links, the store page and the feedback mail; BaseApplication gives it the application
 * context through init, which the calls without a context use.
 */
object BrowserLauncher {
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Needs init first; otherwise the lateinit property throws.
     */
    fun openUrl(url: String) = openUrl(appContext, url)

    fun openUrl(context: Context, url: String) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens the link in the Play Store app, or in any app that takes it when the store is absent.
     */
    fun openGooglePlay(context: Context, url: String) {
        try {
            // Limiting the intent to the store package makes it fail fast when the store is
            // missing.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // This fallback swallows any failure, so an unhandled link only prints a stack trace.
            openUrl(context, url)
        }
    }

    /** A mail to the support address, as the connection-error dialog's link sends. */
    fun openFeedback() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "plain/text"
        // EXTRA_EMAIL takes an array of addresses.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(appContext.getString(R.string.support_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.feedback))
        start(appContext, intent)
    }

    /** A context that is not an activity needs a new task; no app to handle it is only printed. */
    private fun start(context: Context, intent: Intent) {
        try {
            // The flag is added for activity contexts too.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
