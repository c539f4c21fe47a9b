/*
 * Resolves the ordered list of ad units for a page type from a JSON ad configuration. It prefers
 * the copy held by AdCache and falls back to a raw resource bundled with the app. loadAds parses
 * the JSON with Gson into AdBean and stores the main banner id in adId as a side effect. It then
 * picks the list for the page type and sorts it by descending priority. The bundled resource is
 * read once and kept in defaultConfiguration for later calls.
 */
package ads.manager

import android.util.Log
import app.adconfig.AdBean
import app.adconfig.AdIdBean
import app.prefs.AdCache
import com.google.gson.Gson
import com.lanvarix.R
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.SecureLogger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

object AdConfigManager {
    /**
     * Rewritten on every parse that yields a non-null AdBean, becoming empty when mainBannerId is
     * null; a failed parse leaves the previous value.
     */
    var adId : String = ""
    private lateinit var defaultConfiguration: String
    private fun loadDefaultConfiguration(): String{
        // An empty cached value counts as not loaded, so a read that failed earlier is retried on
        // the next call.
        if (::defaultConfiguration.isInitialized && defaultConfiguration.isNotEmpty()) return defaultConfiguration
        var inputStream : InputStream? = null
        try {
            inputStream = AppContext.application.resources.openRawResource(R.raw.ad_config_release)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var i: Int = -1
            // Reads 1024-byte chunks until read returns -1; i holds each chunk's length so only
            // the filled part of the buffer is written.
            while ((inputStream.read(buffer).also { i = it }) != -1) {
                byteArrayOutputStream.write(buffer, 0, i)
            }
            defaultConfiguration = byteArrayOutputStream.toString("UTF-8")
        } catch (e: IOException) {
            e.printStackTrace()
            defaultConfiguration = ""
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return defaultConfiguration
    }

    fun getPageName(pageType: Int): String {
        return when (pageType) {
            0 -> "闪屏"
            1 -> "连接成功结果页"
            2 -> "连接成功插屏广告"
            3 -> "断开连接插屏"
            5 -> "断开连接结果页"
            6 -> "主页Banner"
            else -> ""
        }
    }

    fun getPageSubtitle(pageType: Int): String {
        return ""
    }

    fun loadAds(pageType: Int): MutableList<AdIdBean>?{
        var adConfigJson = AdCache.getAdId(AppContext.application)
        // An empty stored configuration falls back to the bundled one.
        if (adConfigJson.isEmpty()) adConfigJson = loadDefaultConfiguration()
        SecureLogger.logWithTag("SecureLog","initAdId: ---> $adConfigJson")
        var adData: MutableList<AdIdBean>? = null
        try {
            val gson = Gson()
            val adBean = gson.fromJson(adConfigJson, AdBean::class.java)
            if (adBean == null) {
                Log.e("SecureLog", "ParseJson Exception", Throwable("AdBean is Null"))
            }
            if (adBean != null) {
                adId = adBean.mainBannerId ?: ""
                // Page type 6 has a name in getPageName but no list here, so it returns null like
                // 4 or any unknown type.
                adData = when (pageType) {
                    0 -> adBean.splashIds
                    1 -> adBean.connectedIds
                    2 -> adBean.connectedInterIds
                    3 -> adBean.disconnectInterIds
                    5 -> adBean.disconnectIds
                    else -> null
                }?.toMutableList()
            }
        } catch (e: Exception) {
            Log.e("SecureLog", "ParseJson Exception", Throwable(e.message.toString()))
        }

        adData?.let {
            // Descending order: priorities 1, 3, 2 become 3, 2, 1; sortWith is stable, so equal
            // priorities keep their configuration order.
            if (it.size>1) it.sortWith { p1,p2-> compareValues(p2.priority, p1.priority)}
        }
        return adData
    }
}
