package com.garvira.vpn.proxy.mask.db.pojo

import android.graphics.drawable.Drawable

class AppInfo(
    val className: String,
    val packageName: String,
    val appName: String,
    val icon: Drawable,
    val checked: Boolean,
    var pinned: Boolean
){

    /**
     * Equality compares only packageName; a non-AppInfo argument throws ClassCastException and
     * null throws NullPointerException.
     */
    override fun equals(other: Any?): Boolean = packageName == (other as AppInfo).packageName
}
