/*
 * Singleton switch listener that writes each checked-state change straight to
 * NotificationSettings, so the stored preference follows the switch with no separate save step.
 */
package com.garvira.vpn.proxy.mask.activities

import android.widget.CompoundButton
import com.garvira.vpn.proxy.mask.wifi.NotificationSettings

internal object NotificationSwitchListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        NotificationSettings.setNotificationAllowed(isChecked)
    }
}
