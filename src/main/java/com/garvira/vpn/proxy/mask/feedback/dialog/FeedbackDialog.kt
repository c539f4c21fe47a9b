/*
 * Shows a two-button message dialog built from string resources; the positive button dismisses it
 * and starts a feedback mail, the negative button only dismisses it.
 */
package com.garvira.vpn.proxy.mask.feedback.dialog

import android.content.Context
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.utils.BrowserLauncher
import com.garvira.vpn.proxy.mask.view.MessageDialog

/**
 * Asks for feedback; the positive button opens the feedback page, the negative one closes.
 */
class FeedbackDialog {

    fun show(context: Context) {
        MessageDialog.Builder()
            .setTitle(context.getString(R.string.feedback))
            .setDescription(context.getString(R.string.feedback_prompt))
            .setPositiveText(context.getString(R.string.al_ok))
            .setNegativeText(context.getString(R.string.al_maybe_later))
            .setPositiveListener { dialog, _ ->
                dialog.cancel()
                // The mail starts from the application context that BrowserLauncher.init stored,
                // not from the dialog's context, so init must have run before this.
                BrowserLauncher.openFeedback()
            }
            .setNegativeListener { dialog, _ -> dialog.cancel() }
            .build(context)
            .show()
    }
}
