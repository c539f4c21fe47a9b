/*
 * Lets the user pick a VPN protocol or the automatic ("recommended") mode, saves the choice in
 * VpnProtocolPrefs and closes the screen right after a change. onCreate wires the four items and
 * restores their highlight from the preferences. A protocol click goes through onProtocolClicked,
 * which saves the choice, updates the highlight with showSelection, reports an analytics event
 * through publishProtocol and finishes. finish then compares the saved protocol with
 * selectedProtocol and sets result code 10010 when they differ, so the caller can tell that the
 * protocol changed.
 */
package com.garvira.vpn.proxy.mask.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.analytics.ClickOpenvpnProtocolEvent
import com.garvira.vpn.proxy.mask.analytics.ClickShadowsocksProtocolEvent
import com.garvira.vpn.proxy.mask.analytics.ShowPageProtocolEvent
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import kotlinx.android.synthetic.main.activity_connection_mode.*

// Protocol ids: 1 = IKEv2, 2 = Shadowsocks, 3 = OpenVPN
class ProtocolActivity : CompatStatusBarActivity() {

    // Baseline protocol. onCreate reads it from VpnProtocolPrefs unless auto mode is on, in which
    // case it stays 3. Clicks never change it, so finish compares the saved protocol against it.
    private var selectedProtocol = 3
    // Set when a protocol is clicked while auto mode is on, so that clicking the protocol equal to
    // selectedProtocol still leaves auto mode.
    private var autoSelected = false

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.start)
    }

    override fun finish() {
        // Example: the screen opens with protocol 2 and the user picks OpenVPN. The preferences
        // now hold 3, and 3 != 2, so result 10010 is set before closing.
        if (VpnProtocolPrefs.getProtocol() != selectedProtocol) {
            setResult(10010)
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_mode)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        openVpnItem.setOnClickListener { onProtocolClicked(3) }
        ssItem.setOnClickListener { onProtocolClicked(2) }
        ikev2Item.setOnClickListener { onProtocolClicked(1) }
        autoItem.setOnClickListener {
            // Tapping auto while it is already on does nothing. Otherwise the indicator moves to
            // selection1 and the screen closes.
            if (!VpnProtocolPrefs.isRecommended()) {
                VpnProtocolPrefs.setRecommended(true)
                autoItem.isSelected = true
                openVpnItem.isSelected = false
                ssItem.isSelected = false
                ikev2Item.isSelected = false

                selection1.visibility = View.VISIBLE
                selection3.visibility = View.GONE
                selection2.visibility = View.GONE
                selection4.visibility = View.GONE

                publishProtocol(VpnProtocolPrefs.getProtocol())
                this@ProtocolActivity.autoSelected = true
                this@ProtocolActivity.finish()
            }
        }
        if (VpnProtocolPrefs.isRecommended()) {
            autoItem.isSelected = true
            openVpnItem.isSelected = false
            ssItem.isSelected = false
            ikev2Item.isSelected = false
        } else {
            selectedProtocol = VpnProtocolPrefs.getProtocol()
            showSelection(selectedProtocol)
        }

        ReportFactory.create(ShowPageProtocolEvent::class.java).report()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun onProtocolClicked(protocol: Int) {
        if (VpnProtocolPrefs.isRecommended()) {
            autoSelected = true
        }

        // act only when leaving auto mode or when another protocol was clicked
        val protocolChanged = protocol != selectedProtocol
        // Example: protocol 2 is stored and auto mode is off. Tapping Shadowsocks (2) does
        // nothing, while tapping OpenVPN (3) saves 3 and closes the screen.
        if (autoSelected || protocolChanged) {
            VpnProtocolPrefs.setRecommended(false)
            showSelection(protocol)
            VpnProtocolPrefs.setProtocol(protocol)

            publishProtocol(protocol)
            finish()
        }
    }

    private fun publishProtocol(protocol: Int) {
        when (protocol) {
            1 -> {
            }
            2 -> {
                ReportFactory.create(ClickShadowsocksProtocolEvent::class.java).report()
            }
            3 -> {
                ReportFactory.create(ClickOpenvpnProtocolEvent::class.java).report()
            }
        }
    }

    // selection1 marks auto, selection3 OpenVPN, selection4 Shadowsocks and selection2 IKEv2.
    // selection1 is hidden on every call, and an id outside 1 to 3 only hides it.
    private fun showSelection(protocol: Int) {

        selection1.visibility = View.GONE
        when (protocol) {
            3 -> {
                selection3.visibility = View.VISIBLE
                selection2.visibility = View.GONE
                selection4.visibility = View.GONE
                openVpnItem.isSelected = true
                ssItem.isSelected = false
                ikev2Item.isSelected = false
            }
            2 -> {
                selection3.visibility = View.GONE
                selection2.visibility = View.GONE
                selection4.visibility = View.VISIBLE
                openVpnItem.isSelected = false
                ikev2Item.isSelected = false
                ssItem.isSelected = true
            }
            1 -> {
                selection3.visibility = View.GONE
                selection2.visibility = View.VISIBLE
                selection4.visibility = View.GONE
                openVpnItem.isSelected = false
                ikev2Item.isSelected = true
                ssItem.isSelected = false
            }
        }
    }
}
