package com.garvira.vpn.proxy.mask.activities.base

import androidx.appcompat.app.AppCompatActivity

/** Base for the screens that need nothing beyond AppCompat. */
open class BaseActivity : AppCompatActivity()
