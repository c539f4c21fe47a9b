/*
 * Clickable text span that first closes the presenter's connection error dialog if it is showing.
 * It then starts an ACTION_SEND intent, with a fixed recipient and the subject Connection_Failed,
 * through the presenter's context. A failure to start it, such as no app handling the intent, is
 * caught and printed.
 */
package com.garvira.vpn.proxy.mask.main.presenter

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View

class SupportEmailSpan(private val presenter: VpnMainPresenter, start:Int, end:Int): ClickableSpan() {
    override fun onClick(widget: View) {
        if (presenter.connectedErrorDialog.isShowing) {
            presenter.connectedErrorDialog.dismiss()
        }
        try {
            val tos = arrayOf("support@mail.example")
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "plain/text"
            intent.putExtra(Intent.EXTRA_EMAIL, tos)
            intent.putExtra(Intent.EXTRA_SUBJECT, "Connection_Failed")
            presenter.context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
