/*
 * Builds the list of launchable apps and delivers it to an AppListView. loadApps starts a plain
 * Thread that calls queryLauncherApps. That method walks each user profile's launcher activities
 * and drops this app, one other hard-coded package, entries with no ApplicationInfo or label, and
 * packages named in a comma-separated preference, then sorts the rest by first letter. The sorted
 * list is copied into a LinkedHashMap keyed by activity class name and posted to the view through
 * the main handler. attachContext must run before loadApps, because mContext is lateinit and is
 * read only on the worker thread.
 */
package com.garvira.vpn.proxy.mask.applist

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.UserHandle
import android.os.UserManager
import android.text.TextUtils
import com.valdetor.lib.utils.AppPrefs
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.Logger
import com.garvira.vpn.proxy.mask.db.pojo.AppInfo
import java.util.Collections
import java.util.Comparator

class AppListPresenter(val mView:AppListView) : AppListSource {

    /**
     * Always the application context, so the worker thread holding it does not keep an Activity
     * alive.
     */
    private lateinit var mContext: Context

    fun attachContext(context: Context) {
        mContext = context.applicationContext
    }

    fun loadApps(includeSystem:Boolean, pm: PackageManager) {
        val asyncTask = Thread {
            try {
                // If attachContext was never called, reading mContext throws
                // UninitializedPropertyAccessException, which is a RuntimeException, so the view
                // receives null instead of the app crashing.
                val list = queryLauncherApps(mContext)
                val linkedHashMap = LinkedHashMap<String, AppInfo>()
                for(item in list) {
                    // Insertion order follows the sorted list; a repeated class name replaces the
                    // value but keeps the position of its first insertion.
                    linkedHashMap[item.className] = item
                }
                AppContext.mainHandler.post {
                    mView.onAppsLoaded(linkedHashMap)
                }
            } catch (re:RuntimeException) {
                AppContext.mainHandler.post {
                    mView.onAppsLoaded(null)
                }
            }
        }
        asyncTask.start()
    }

    fun queryLauncherApps(context: Context): ArrayList<AppInfo> {
        val applicationContext = context.applicationContext
        val packageManager = applicationContext.packageManager
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        var userProfiles: List<UserHandle>? = userManager.userProfiles

        if (userProfiles == null) {
            userProfiles = emptyList<UserHandle>()
        }

        val appList = ArrayList<AppInfo>()
        // For example "a.b,c.d" yields ["a.b", "c.d"]; entries are not trimmed, so in "a.b, c.d"
        // the second entry " c.d" would match nothing. The empty check keeps split from adding a
        // single empty string.
        val byPassAppStr = AppPrefs.getInstance(context).getString(AppPrefs.forbiddenPackageNamesKey, "")
        val packageNames = ArrayList<String>()
        if (byPassAppStr.isNotEmpty()) {
            packageNames.addAll(byPassAppStr.split(","))
        }
        for (userProfile in userProfiles) {
            // A null package name asks LauncherApps for every launcher activity in that profile.
            val activityList = launcherApps.getActivityList(null, userProfile)
            if (activityList == null || activityList.isEmpty()) {
                continue
            }

            val avSize = activityList.size
            for (i in 0..(avSize - 1)) {
                val info = activityList[i]
                val componentName = info.componentName
                var packageInfo: ApplicationInfo? = null
                try {
                    // On failure the error is logged and packageInfo stays null, so the entry is
                    // skipped further down.
                    packageInfo = packageManager.getApplicationInfo(componentName.packageName, 0)
                } catch (e: Exception) {
                    Logger.log("Sticker", "get apps list error: $e")
                }

                if (componentName.packageName == context.getPackageName() || componentName.packageName == "app.anylink.vpn") {
                    continue
                }

                if (packageInfo == null) {
                    continue
                }

                var applicationName: String
                try {
                    applicationName = packageManager.getApplicationLabel(packageInfo).toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    applicationName = ""
                }

                if (TextUtils.isEmpty(applicationName)) {
                    continue
                }
                val flag = packageInfo.flags
                // neither an updated system app nor a system app
                val isChecked = (flag and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (flag and ApplicationInfo.FLAG_SYSTEM) == 0

                Logger.error("componentName.className = " + componentName.className)
                // A preinstalled app with FLAG_SYSTEM set gets isChecked false; a user-installed
                // app with neither flag set gets true.
                val appInfo = AppInfo(
                    componentName.className,
                    componentName.packageName,
                    applicationName,
                    info.getIcon(0),
                    isChecked,
                    true
                )

                // packages listed in the bypass preference are left out
                if (packageNames.size <= 0 || !packageNames.contains(appInfo.packageName)) {
                    appList.add(appInfo)
                }
            }


        }
        // The list is sorted before it is returned, so the map built in loadApps keeps this order.
        sortApps(appList)
        return appList
    }

    private fun sortApps(appList: List<AppInfo>) {
        try {
            // Any exception thrown while sorting is printed, and the list is still returned.
            Collections.sort(appList, AppLabelComparator())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Orders apps only by the first character of appName, so "Alpha" and "apple" compare equal. If
     * either name is empty, it returns -1 no matter which argument is empty.
     */
    class AppLabelComparator : Comparator<AppInfo> {

        override fun compare(info0: AppInfo, info1: AppInfo): Int {
            if (info0.appName.length > 0 && info1.appName.length > 0) {
                val chara1 = info0.appName[0]
                val chara2 = info1.appName[0]
                return compareLetters(chara1, chara2)
            } else {
                return -1
            }
        }

        // Compares two characters, folding lowercase ASCII letters to uppercase.
        private fun compareLetters(c1: Char, c2: Char): Int {
            val code2 = c2.code
            var code1 = c1.code
            // Any code of 97 or more loses 32, so 'a' (97) becomes 65, the same as 'A'; "apple"
            // against "Banana" gives 65 - 66 = -1.
            if (code1 >= 97) {
                code1 -= 32
            }
            return if (code2 >= 97) code1 - (code2 - 32) else code1 - code2
        }
    }

}
