/*
 * Reports whether the installed app was built debuggable by testing the debuggable bit in its
 * application flags.
 */
package com.garvira.commonlibrary.util

import android.content.Context
import android.content.pm.ApplicationInfo

object AppDebugUtils {
    @JvmStatic
    fun isAppDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
