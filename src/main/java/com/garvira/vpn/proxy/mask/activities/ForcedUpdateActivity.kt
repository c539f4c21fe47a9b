/*
 * Shows a dialog built from AppConfig's update information that cannot be dismissed by touching
 * outside it, and ends the whole process once the user answers or cancels it. The positive button
 * opens the update link, reports a click event and kills the process. Cancelling the dialog runs
 * CancelHandler, which finishes every tracked activity and kills the process. finish is overridden
 * to call System.exit, so every path out of this screen stops the app, including the case with no
 * update information. A show event is reported just before the dialog appears.
 */
package com.garvira.vpn.proxy.mask.activities

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.view.View
import com.garvira.android.utils.ActivityTracker
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.analytics.UpdateClickEvent
import com.garvira.vpn.proxy.mask.analytics.UpdateShowEvent
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.utils.BrowserLauncher
import com.garvira.vpn.proxy.mask.view.ActionListener
import com.garvira.vpn.proxy.mask.view.MessageDialog

class ForcedUpdateActivity : CompatStatusBarActivity() {
    /**
     * Runs whenever the dialog is cancelled, whether by the back key or by the cancel() call in
     * the positive listener, and ends the app in both cases.
     */
    class CancelHandler : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            ActivityTracker.finishAll()
            Process.killProcess(Process.myPid())
        }

    }

    /**
     * Exits the process after finishing, so returning to an earlier screen is never possible from
     * here.
     */
    override fun finish() {
        super.finish()
        System.exit(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forced_update)
        val updateVersionInfo = AppConfig.getUpdateVersionInfo()
        // With no update information there is nothing to show, and the overridden finish exits the
        // app.
        if (updateVersionInfo == null) {
            finish()
            return
        }
        // This is declared before the builder so the positive listener can refer to the dialog;
        // the listener only runs after build has assigned it, which makes the !! non-null at that
        // point.
        var messageDialog: MessageDialog? = null
        val builder = MessageDialog.Builder()
        builder.setTitle(updateVersionInfo.updateTitle)
        builder.setDescription(updateVersionInfo.updateContent)
        builder.setPositiveText(updateVersionInfo.okText)
        builder.setNegativeText(updateVersionInfo.cancelText)
        builder.setPositiveListener(object : ActionListener<MessageDialog> {
            override fun onClick(dialog: MessageDialog, view: View) {
                // isGpLink chooses between opening the link in the app store and opening it in a
                // browser.
                if (updateVersionInfo.isGpLink) {
                    BrowserLauncher.openGooglePlay(this@ForcedUpdateActivity, updateVersionInfo.updateUrl)
                } else {
                    BrowserLauncher.openUrl(this@ForcedUpdateActivity, updateVersionInfo.updateUrl)
                }
                messageDialog!!.cancel()
                val clickEvent = ReportFactory.create(UpdateClickEvent::class.java)
                // The report is tagged with the forceUpdate value from the update information.
                clickEvent.withDialogType(updateVersionInfo.forceUpdate)
                clickEvent.report()
                ActivityTracker.finishAll()
                Process.killProcess(Process.myPid())
            }
        })
        messageDialog = builder.build(this)
        messageDialog.setCanceledOnTouchOutside(false)
        messageDialog.setOnCancelListener(CancelHandler())
        // The show event is reported only when the dialog is actually about to be shown.
        if (!isFinishing) {
            val showEvent = ReportFactory.create(UpdateShowEvent::class.java)
            showEvent.withDialogType(updateVersionInfo.forceUpdate)
            showEvent.report()
            messageDialog.show()
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.TRANSPARENT
    }
}
