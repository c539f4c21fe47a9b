/*
 * Settings screen with a single notification switch. Its toolbar back arrow closes the screen, and
 * the switch is bound to NotificationSettings through NotificationSwitchListener.
 */
package com.garvira.vpn.proxy.mask.activities

import android.graphics.Color
import android.os.Bundle
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.wifi.NotificationSettings
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : CompatStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        // The initial state is set before the listener is attached, so restoring the saved value
        // does not trigger a write back.
        notification_switch.isChecked = NotificationSettings.isNotificationAllowed()
        notification_switch.setOnCheckedChangeListener(NotificationSwitchListener)
    }
}
