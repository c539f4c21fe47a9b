package com.garvira.commonlibrary.util

import android.app.Activity
import android.content.Intent

object ShareUtils {
    /** Opens the system chooser, titled [title], to share [text]. */
    @JvmStatic
    fun share(activity: Activity, text: String, title: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser shows even when a default share app is set.
        activity.startActivity(Intent.createChooser(intent, title))
    }
}
