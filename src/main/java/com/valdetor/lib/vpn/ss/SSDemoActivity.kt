/*
 * Demo screen that turns an ss link typed by the user into a VPN connection and shows status
 * broadcasts from the service. onCreate wires the buttons, registers the local status receiver and
 * binds the VPN service early through VpnController. Connect first checks VPN permission. When
 * permission is already granted it connects at once; otherwise the system dialog opens and the
 * connection starts from onActivityResult.
 */
package com.valdetor.lib.vpn.ss

import android.app.Activity
import android.net.VpnService
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valdetor.lib.R
import com.valdetor.lib.vpn.ConnectionConfig
import com.valdetor.lib.vpn.ConnectionConfigRequest
import com.valdetor.lib.vpn.config.ConfigWriter
import com.valdetor.lib.vpn.ss.vpn.ErrorCode

class SSDemoActivity : Activity() {
    /**
     * Ties the result of the permission dialog started in requestVpnPermission back to
     * onActivityResult.
     */
    private val vpnRequestCode = 100

    /**
     * Shows the integer payload for status changes, or -1 when that extra is absent, and the raw
     * action string for START and STOP.
     */
    private inner class StatusReceiver : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context, intent: android.content.Intent) {
            val action = intent.action
            intent.getStringExtra(ExtraKey.CONNECTION_ID.value)
            intent.getIntExtra(ExtraKey.ERROR_CODE.value, ErrorCode.UNEXPECTED.value)
            if (ServiceAction.ON_STATUS_CHANGE.matches(action)) {
                val status = intent.getIntExtra(ExtraKey.PAYLOAD.value, -1)
                findViewById<TextView>(R.id.statusText).text = status.toString()
            } else {
                findViewById<TextView>(R.id.statusText).text = action
            }
        }
    }

    private val receiver = StatusReceiver()

    private fun registerStatusReceiver() {
        val filter = android.content.IntentFilter()
        filter.addAction(ServiceAction.START.value)
        filter.addAction(ServiceAction.STOP.value)
        filter.addAction(ServiceAction.ON_STATUS_CHANGE.value)
        // Registered with the local manager, so only broadcasts sent within this process arrive,
        // and onDestroy must unregister this same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A denied or cancelled dialog does nothing, so the user has to press Connect again.
        if (requestCode == vpnRequestCode && resultCode == Activity.RESULT_OK) {
            connectFromEditText()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ssdemo)
        // Parses a fixed sample link and shows the resulting profile's text form.
        findViewById<Button>(R.id.parseBtn).setOnClickListener { (findViewById<TextView>(R.id.parseText)).text = parseUri("ss://Y2hhY2hhMjAtaWV0Zi1wb2x5MTMwNTo5MllBTUkzQU1xZFU=@203.0.113.10:31270/?outline=1&aa=11") }
        findViewById<Button>(R.id.connectBtn).setOnClickListener {
            if (requestVpnPermission()) {
                connectFromEditText()
            }
        }
        findViewById<Button>(R.id.disconnectBtn).setOnClickListener { stopVpn() }
        registerStatusReceiver()
        // Binding now lets later start and stop calls reach the service directly instead of
        // waiting for a bind.
        VpnController.startDefault()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun stopVpn() {
        VpnController.stop()
    }

    private fun requestVpnPermission(): Boolean {
        // Null means this app may already run a VPN; otherwise the returned intent opens the
        // consent dialog, and false makes the caller wait for onActivityResult.
        val intent = VpnService.prepare(this)
        return if (intent != null) {
            startActivityForResult(intent, vpnRequestCode)
            false
        } else {
            true
        }
    }

    private fun parseUri(uri: String): String {
        return SsUriParser.parse(uri).toString()
    }

    private fun connectFromEditText() {
        // Text that isn't an ss link is shown as the status instead of connecting.
        val profile = try {
            SsUriParser.parse(findViewById<EditText>(R.id.editText).text.toString())
        } catch (e: IllegalArgumentException) {
            findViewById<TextView>(R.id.statusText).text = e.message
            return
        }
        VpnController.start(ConnectionConfigRequest(ConnectionConfig(ConfigWriter.readSettingList(), profile, true)))
    }
}
