package com.garvira.vpn.proxy.mask

import android.content.pm.Signature
import com.garvira.vpn.proxy.mask.base.BaseApplication
import org.robolectric.Shadows.shadowOf
import server.CloudConfigServer
import server.ConfigServer

/**
 * The app as the tests and the start launcher run it (`@Config(application = StandInApp::class)`):
 * before BaseApplication starts, the stand-in servers run and the settings point at them, and the
 * host gives the app its signing certificate, as Android does.
 */
class StandInApp : BaseApplication() {
    override fun onCreate() {
        StandIns.start()
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).signatures =
            arrayOf(Signature(StandIns.CERTIFICATE))
        super.onCreate()
    }
}

/** The config and cloud-config stand-ins (stubs/server) on this machine, and the settings (README, "Settings"). */
object StandIns {
    const val SIGNATURE_HEADER = "X-Signature"
    /** The certificate config-servers.json registers for the app. */
    const val CERTIFICATE = "30820122a003020102"
    val config: ConfigServer by lazy { ConfigServer.start(SIGNATURE_HEADER) }
    val cloud: CloudConfigServer by lazy { CloudConfigServer.start() }

    fun start() {
        System.setProperty("config.server.signature.header", SIGNATURE_HEADER)
        System.setProperty("config.server.url", config.url())
        System.setProperty("cloud.config.url", cloud.url())
        System.setProperty("bypass.check.url", cloud.url())
    }
}
