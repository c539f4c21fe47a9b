/*
 * The About screen: a white-titled toolbar whose back arrow finishes the activity, and a line
 * showing the app name followed by the version name.
 */
package com.garvira.vpn.proxy.mask

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity

/** The About page opened from the main screen's drawer and toolbar: app name and version. */
class AboutActivity : CompatStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // versionName is empty until DeviceInfo.collectDeviceInfo has run, and then only the app
        // name and a trailing space show.
        findViewById<TextView>(R.id.tv_about_version).text = "${AppContext.appName} ${DeviceInfo.versionName}"
    }
}
