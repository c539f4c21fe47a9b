/*
 * Settings screen lookups for the toolbar and the notification switch, each resolved by id on
 * every read.
 */
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.garvira.vpn.proxy.mask.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.notification_switch: SwitchCompat get() = findViewById(R.id.notification_switch)
