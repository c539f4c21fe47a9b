package com.garvira.vpn.proxy.mask.activities.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garvira.vpn.proxy.mask.R

/** Base screen whose status bar takes the colour that [getStatusBarColor] gives. */
open class CompatStatusBarActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so an override of getStatusBarColor cannot rely on state a subclass
        // sets later.
        window.statusBarColor = getStatusBarColor()
    }

    open fun getStatusBarColor(): Int {
        return resources.getColor(R.color.colorPrimaryDark)
    }
}
