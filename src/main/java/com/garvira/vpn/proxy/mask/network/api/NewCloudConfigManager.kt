/*
 * Fetches remote settings over Retrofit and stores them locally. requestUpdateConfig asks for
 * version-update data and passes any non-null body to saveToLocal. requestCloudConfig first checks
 * the time since the last update stored in AppConfig. It then posts a device report built by
 * collectDeviceInfo and parses the reply. Both requests pick the country path segment the same
 * way. Parsed sections are written through AppConfig and AdCache. The shared last-update
 * timestamp, read by isRequestDue and by the interval check, moves forward only after a non-null
 * cloud config body arrives.
 */
package com.garvira.vpn.proxy.mask.network.api

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.prefs.AdCache
import com.garvira.commonlibrary.util.Logger
import com.google.gson.Gson
import com.valdetor.lib.config.serverConfigInfoCountry
import com.valdetor.lib.utils.AppPrefs
import com.garvira.android.utils.CpuInfoReader
import com.garvira.android.utils.DeviceUtils
import com.garvira.android.utils.NetworkStateUtils
import com.garvira.android.utils.SystemResources
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.commonlibrary.converter.RetrofitHolder
import com.garvira.commonlibrary.util.DateUtils
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.analytics.ReqCloudConfigEvent
import com.garvira.vpn.proxy.mask.base.BaseApplication
import com.garvira.vpn.proxy.mask.bean.ConfigBean
import com.garvira.vpn.proxy.mask.bean.UpdateVersionBean
import com.garvira.vpn.proxy.mask.bean.report.UsageReport
import com.garvira.vpn.proxy.mask.bean.saveToLocal
import com.garvira.vpn.proxy.mask.policy.PoliciesModel
import com.garvira.vpn.proxy.mask.utils.AppConfig
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewCloudConfigManager {

    val TAG = "NewCloudConfigManager"

    /**
     * Only isRequestDue reads this, and nothing in this class reassigns it, so the threshold stays
     * at its initial 0.
     */
    private var lastRequestTime: Long = 0 // 两次云控请求的最小间隔（毫秒）
    /**
     * Compares the milliseconds since the stored last-update time with lastRequestTime. With that
     * at 0, any elapsed time of zero or more, e.g. 5,000 ms, returns true. Only a stored time
     * later than the current clock returns false.
     */
    fun isRequestDue(): Boolean {
        val currentTime = System.currentTimeMillis()
        val distance = currentTime - AppConfig.getLastUpdateTime()

        return distance >= lastRequestTime
    }

    /**
     * Stores the current clock time as the last update time. requestCloudConfig calls this only
     * after a non-null body, which restarts both time checks there.
     */
    fun markRequestTime() {
        val currentTime = System.currentTimeMillis()
        AppConfig.setLastUpdateTime(currentTime)
    }

    /**
     * Starts the version-update request asynchronously and returns at once. The result reaches
     * storage only through saveToLocal in the callback.
     */
    fun requestUpdateConfig() {
        val cloudZeroApiService = RetrofitHolder.createDefault().create(ConfigApi::class.java)
        var country: String
        var countryFromManualSelection: String? = null
        // Country order is a non-empty SIM country from DeviceInfo, then the saved server country,
        // then "default" when that is null. requestCloudConfig repeats the same choice.
        if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
            country = DeviceInfo.simCountry
        } else {
            val appPrefs = AppPrefs.getInstance(AppContext.application)
            countryFromManualSelection = appPrefs.serverConfigInfoCountry

            country = countryFromManualSelection ?: "default"
        }

        Logger.log(
            TAG,
            "country->si"+ DeviceInfo.simCountry,
            "m--",countryFromManualSelection,
            "--",country
        )
        // enqueue does not block the caller, so the callbacks below run later.
        val response = cloudZeroApiService.getUpdateVersion(country)
        Logger.log(TAG, "request ->" + response?.request()?.url()?.toString())
        response.enqueue(object : Callback<UpdateVersionBean> {

            override fun onResponse(
                call: Call<UpdateVersionBean>,
                response: Response<UpdateVersionBean>
            ) {
                Logger.log(TAG, "success->" + call.request()?.url()?.toString())
                Logger.log(TAG, "body->" + response.body()?.toString())
                // Retrofit gives a null body for a non-2xx status, so an error reply still reaches
                // onResponse but stores nothing.
                val updateBean = response.body()
                updateBean?.let {
                    it.saveToLocal()
                }
            }

            // Network and conversion failures are only logged, and no retry is scheduled here.
            override fun onFailure(call: Call<UpdateVersionBean>, e: Throwable) {
                val errorMessage = e.message
                Logger.logError(TAG, "request update config failed : " + errorMessage)
            }
        })
    }

    /**
     * Builds the report that requestCloudConfig posts as its request body. Device, app and
     * retention fields are filled from system services, preferences and the helper utilities.
     */
    fun collectDeviceInfo(context: Context): UsageReport {
        val report = UsageReport()

        // device info
        val device = report.device
        // - Device
        device.androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        device.brand = Build.BRAND
        device.model = Build.MODEL
        device.androidSdk = Build.VERSION.SDK_INT

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // - Region
        val appPrefs = AppPrefs.getInstance(AppContext.application)
        val country = appPrefs.serverConfigInfoCountry
        // The language is the device's; the country comes from CountryResolver, else telephony or
        // the locale.
        device.language = DeviceInfo.language
        // Unlike the request country, the saved server country wins here. SIM, network and locale
        // are tried only when it is empty.
        if (!TextUtils.isEmpty(country)) {
            device.country = country
        } else {
            // fallback 自动检测
            val simCountry = telephonyManager.simCountryIso
            val networkCountry = telephonyManager.networkCountryIso
            val localeCountry = BaseApplication.getInstance().resources.configuration.locale.country
            // An empty value (no SIM, no network) falls through to the next source.
            if (!simCountry.isNullOrEmpty()) {
                device.country = simCountry
            } else if (!networkCountry.isNullOrEmpty()) {
                device.country = networkCountry
            } else {
                device.country = localeCountry
            }
        }

        // - Memory
        device.memory.ram = (SystemResources.getTotalMemory(context) / (1024 * 1024)).toInt()
        device.memory.inStorageSize = (SystemResources.getTotalStorage() / (1024 * 1024)).toInt()
        val rawCpuInfo = CpuInfoReader.readCpuInfo()
        val coreStr = CpuInfoReader.getCpuInfoValue(rawCpuInfo, "Processor")
        try {
            // A missing "Processor" entry becomes 0, and a non-numeric value lands in the
            // catch, which also gives 0.
            device.cpu.core = (coreStr?.trim { it <= ' ' } ?: "0").toInt()
        } catch (e: Exception) {
            device.cpu.core = 0
        }
        // Missing entries are stored as empty strings rather than null.
        device.cpu.arch = CpuInfoReader.getCpuInfoValue(rawCpuInfo, "CPU architecture") ?: ""
        device.cpu.model = CpuInfoReader.getCpuInfoValue(rawCpuInfo, "Hardware") ?: ""


        // - Network
        device.network.type = DeviceUtils.getNetworkName(context)
        // 网络和显示信息
        device.display.ipAddress = NetworkStateUtils.getIpAddress(context)
        device.display.wifiSsid = NetworkStateUtils.getWifiSsid(context)
        device.display.carrier = NetworkStateUtils.getCarrier(context)
        device.display.macAddress = NetworkStateUtils.getMacAddress(context)

        // 应用信息
        val appInfo = report.appInfo
        appInfo.packageName = context.packageName
        // Source and version values are fixed literals and are not read from the installed
        // package.
        appInfo.source = "maskvpn"
        appInfo.versionCode = 108000304
        appInfo.versionName = "1.8.0.304"

        val details = report.details
        // Retention is the day count between the stored install time and now, as computed by
        // DateUtils.daysBetween.
        val daysSinceInstall = DateUtils.daysBetween(AppConfig.getAppInstallTime(), System.currentTimeMillis())
        details.retention = daysSinceInstall

        return report
    }

    // 请求云控
    fun requestCloudConfig(context: Context) {
        // 未到请求时间，不进行网络请求
        if (!isRequestDue()) {
            return
        }

        // This is reached only when isRequestDue passes. The interval comes from an earlier
        // reply's Ad section via setCloudConfigIntervalTime.
        val interval = AppConfig.getCloudConfigIntervalTime()
        val entTime: Long = System.currentTimeMillis()
        val distance: Long = entTime - AppConfig.getLastUpdateTime()

        // The interval is taken as minutes, so an interval of 30 needs a gap of at least 1,800,000
        // ms. A smaller gap logs and returns without a request.
        if (distance < interval * 60 * 1000) {
            SecureLogger.log("距离上次云控请求时间小于 ${interval} 分钟，不需要重新请求")
            return
        }
        SecureLogger.log("距离上次云控请求时间大于 ${interval} 分钟，需要重新请求")

        val cloudZeroApiService = RetrofitHolder.createDefault().create(ConfigApi::class.java)
        var country: String
        var countryFromManualSelection: String? = null
        if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
            country = DeviceInfo.simCountry
        } else {
            val appPrefs = AppPrefs.getInstance(AppContext.application)
            countryFromManualSelection = appPrefs.serverConfigInfoCountry

            country = countryFromManualSelection ?: "default"
        }

        Logger.log(
            TAG,
            "country->si"+ DeviceInfo.simCountry,
            "m--",countryFromManualSelection,
            "--",country
        )
        // The device report is serialized to JSON and sent as the POST body, with the country as
        // the path segment.
        val myUseBean = collectDeviceInfo(context)
        val jsonString = myUseBean.toJson()

        val response = cloudZeroApiService.getCloudConfig(jsonString, country)
        Logger.log(TAG, "request ->" + response?.request()?.url()?.toString())
        response.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                Logger.log(TAG, "success->" + call.request()?.url()?.toString())

                val config = response.body()

                // Every HTTP response is reported with its status code, including non-2xx ones
                // whose body is null. The outcome is response_success for a non-null body and
                // response_error otherwise.
                val reqCloudConfig = ReportFactory.create(ReqCloudConfigEvent::class.java)
                val statusCode = response.code()
                reqCloudConfig.withResponse(statusCode, if (config != null) "response_success" else "response_error", "no_error")
                reqCloudConfig.report()

                // The timestamp moves only on a non-null body, so an error reply leaves both time
                // checks open for the next call.
                if (config != null) {
                    // The body arrives as an untyped object, so Gson serializes it back to a JSON
                    // string for org.json to parse.
                    val jsonString = Gson().toJson(config)
                    markRequestTime()
                    parseConfigJson(jsonString)
                }
            }

            override fun onFailure(call: Call<Any>, e: Throwable) {
                val errorMessage = e.message
                Logger.logError(TAG, "request cloud config failed : " + errorMessage)

                // Failures report status -1 because no HTTP code is available.
                val reqCloudConfig = ReportFactory.create(ReqCloudConfigEvent::class.java)
                reqCloudConfig.withResponse(-1, "response_error", e.message)
                reqCloudConfig.report()
            }
        })
    }

    /**
     * Reads three optional top-level objects in order: VpnRule, Ad and AdId. One try covers all of
     * them. If VpnRule is present but not an object, getJSONObject throws and Ad and AdId are
     * skipped.
     */
    private fun parseConfigJson(json: String) {
        try {
            val configJson = JSONObject(json)

            // 解析VpnRule配置
            if (configJson.has("VpnRule")) {
                // Keys missing from VpnRule take the defaults shown, so even an empty VpnRule
                // object writes all four settings.
                val policies = PoliciesModel()
                val vpnRule = configJson.getJSONObject("VpnRule")
                policies.cnIpEnable = vpnRule.optBoolean("CNIPEnable", false)
                policies.cnLangEnable = vpnRule.optBoolean("CNLangEnable", false)
                // If the key is absent, the default is 1 when AppContext.isIranCountry is true
                // and 3 otherwise.
                policies.autoProtocol = vpnRule.optInt("autoProtocol", if (AppContext.isIranCountry) 1 else 3)
                policies.proxySelf = vpnRule.optBoolean("proxySelf", true)
                applyVpnRule(policies)
            }
            if (configJson.has("Ad")) {
                val waitTimeStr = configJson.getJSONObject("Ad")
                // The Ad object is mapped onto ConfigBean. Its values set the connect-ad wait
                // time, the splash interval, the cloud config interval used by requestCloudConfig,
                // and the ad click and show counts.
                val bean = Gson().fromJson<ConfigBean>(waitTimeStr.toString(), ConfigBean::class.java)
                AppConfig.setConnectedAdWaitTime(bean.connWait)
                AppConfig.setSplashIntervalTime(bean.intervalTime)
                AppConfig.setCloudConfigIntervalTime(bean.configIntervalMin)
                AdCache.setAdClickCount(BaseApplication.getInstance(), bean.adClickCount)
                AdCache.setAdShowCount(BaseApplication.getInstance(), bean.adShowCount)
                SecureLogger.log("waitTime: " + bean)
            }
            if (configJson.has("AdId")) {
                val adId = configJson.getJSONObject("AdId")
                // The whole AdId object is stored as its JSON text.
                AdCache.setAdId(BaseApplication.getInstance(), adId.toString())
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so settings written before the failing step stay in
            // place.
            SecureLogger.logDebugWithTag("Morgan", "异常：" + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Writes the four policy values in order. If one setter throws, the rest are skipped and the
     * error is only printed.
     */
    private fun applyVpnRule(policies: PoliciesModel) {
        try {
            AppConfig.setCnIpEnabled(policies.cnIpEnable)
            AppConfig.setCnLangEnable(policies.cnLangEnable)
            AppConfig.setAutoProtocol(policies.autoProtocol)
            AppConfig.setProxySelf(policies.proxySelf)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
