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
     * Equality and the hash use only packageName; null or another type is never equal.
     */
    override fun equals(other: Any?): Boolean = other is AppInfo && packageName == other.packageName

    override fun hashCode(): Int = packageName.hashCode()
}
