/*
 * Builds and controls a message dialog with up to two buttons. Callers chain Builder setters to
 * collect the title, description, button texts and listeners, then call build, which creates the
 * dialog from the layout, fills its views and wires the buttons. The constructor is private, so
 * every instance comes from build and the lateinit dialog is set before show or cancel can run.
 */
package com.garvira.vpn.proxy.mask.view

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.garvira.vpn.proxy.mask.R

class MessageDialog private constructor() {

    private lateinit var dialog: AppCompatDialog
    private var positiveButton: TextView? = null
    private var negativeButton: TextView? = null
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null

    /**
     * The four views are looked up through the window's decor view after setContentView. Each
     * stays null if the window or the id is missing, and the safe calls in build then skip that
     * view.
     */
    private fun createDialog(context: Context) {
        dialog = AppCompatDialog(context, R.style.AppRoundAlertDialog)
        dialog.setContentView(R.layout.dialog_message_normal)
        val decorView = dialog.window?.decorView
        positiveButton = decorView?.findViewById(R.id.positive_text)
        negativeButton = decorView?.findViewById(R.id.negative_text)
        titleView = decorView?.findViewById(R.id.title_text)
        descriptionView = decorView?.findViewById(R.id.description_text)
    }

    fun show() {
        dialog.show()
    }

    /**
     * Cancelling, unlike a plain dismiss, also fires any listener set through setOnCancelListener.
     */
    fun cancel() {
        dialog.cancel()
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
        dialog.setOnCancelListener(listener)
    }

    class Builder {
        private var description = ""
        private var title = ""
        private var negativeText = ""
        private var positiveText = ""
        private var negativeListener: ActionListener<MessageDialog>? = null
        private var positiveListener: ActionListener<MessageDialog>? = null
        fun setDescription(description: String): Builder {
            this.description = description
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setNegativeText(negative: String): Builder {
            negativeText = negative
            return this
        }

        fun setPositiveText(positive: String): Builder {
            positiveText = positive
            return this
        }

        fun setNegativeListener(listener: ActionListener<MessageDialog>): Builder {
            negativeListener = listener
            return this
        }

        fun setPositiveListener(listener: ActionListener<MessageDialog>): Builder {
            positiveListener = listener
            return this
        }

        fun build(context: Context): MessageDialog {
            val dialog = MessageDialog()
            dialog.createDialog(context)
            dialog.titleView?.text = title
            dialog.descriptionView?.text = description
            dialog.positiveButton?.text = positiveText
            // Clicking does not close the dialog by itself; the listener receives this
            // MessageDialog so it can call cancel. The listener is read when the click happens,
            // and a null listener makes the tap do nothing.
            dialog.positiveButton?.setOnClickListener { v: View ->
                if (positiveListener != null) {
                    positiveListener!!.onClick(dialog, v)
                }
            }
            // An empty negative text hides that button with GONE, leaving a single-button dialog,
            // and its click listener is never attached.
            if (!TextUtils.isEmpty(negativeText)) {
                dialog.negativeButton?.text = negativeText
                dialog.negativeButton?.setOnClickListener { v: View ->
                    if (negativeListener != null) {
                        negativeListener!!.onClick(dialog, v)
                    }
                }
            } else {
                dialog.negativeButton?.visibility = View.GONE
            }
            return dialog
        }
    }
}
