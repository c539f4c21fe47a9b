/*
 * Posts a form of device and app fields to an endpoint read from a system property, with a
 * signature header, and returns the inner "data" JSON object when the reply's code equals SUCCESS.
 * Each attempt first resets the shared lastCode, lastError and lastResult fields, then sets them
 * from the outcome, and they feed an analytics event reported after every attempt. A null result
 * with retries left makes the function call itself again with the count lowered by one, so the
 * default count of 1 gives at most two attempts. The header value is the MD5 of a fixed package
 * string followed by an HMAC over a fixed JSON body.
 */
package com.garvira.vpn.proxy.mask.crypto

import android.content.Context
import android.text.TextUtils
import com.garvira.commonlibrary.util.Logger
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.commonlibrary.ssl.SslHelper
import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.commonlibrary.util.PayloadDecoder
import com.garvira.vpn.proxy.mask.analytics.ReqServerConfigEvent
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Locale

class ServerApiManager {
    companion object {
        val simCountryIso: String
            get() {
                // Stays empty when the SIM country is empty; otherwise it is uppercased with the
                // English locale so the result does not change with the device locale.
                var resultCountry = ""
                if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
                    resultCountry = DeviceInfo.simCountry.toUpperCase(Locale.ENGLISH)
                }
                return resultCountry
            }

        val language: String
            get() = DeviceInfo.language.toUpperCase(Locale.ENGLISH)

        fun getSignature(context: Context): String {
            // The HMAC key is the uppercased value from getSignatureMd5, and the body holds the
            // same version literal that requestServerData sends as its default b_version.
            val sig = DigestUtils.getSignatureMd5(context).toUpperCase(Locale.ENGLISH)
            val app = DigestUtils.md5("com.garvira.vpn.proxy.mask")
            val body = "{\"VERSION\":\"108000304\",\"APP\":\"" + app + "\"}"

            val hmacSha1WithBase64 = DigestUtils.hmacSha1(body, sig)
            Logger.debug(TAG, "getSignature() called with: app = [$app]")
            Logger.debug(TAG, "getSignature() called with: key = [$sig]")
            Logger.debug(TAG, "getSignature() called with: hmacSha1WithBase64 = [$hmacSha1WithBase64]")

            return hmacSha1WithBase64
        }

        private fun getMaskSignature(context: Context): String {
            val app = DigestUtils.md5("com.garvira.vpn.proxy.mask")
            // The MD5 text and getSignature's output are joined directly, with no separator.
            val result = app + getSignature(context)
            Logger.debug(TAG, "getMaskSignature() called with: app = [$app] " + "mask_signature = [$result]")
            return result
        }

        /**
         * Runs at the start of every attempt, so values left by an earlier call or attempt never
         * reach this attempt's report.
         */
        private fun init() {
            lastError = ""
            lastCode = -1
            lastResult = ""
        }

        /**
         * Defaults are evaluated on the first call only; the retry passes every value on
         * explicitly, so the country, protocol, device id and signature are not read again.
         */
        fun requestServerData(
            context: Context, CountReEnter: Int = 1, b_app_id: String = "1", b_version: String = 108000304.toString(),
            b_country: String = simCountryIso, b_language: String = language, b_token: String = "",
            b_sku_id: String = "", b_protocal: String = VpnProtocolPrefs.getProtocol().toString(),
            b_deviceId: String = DeviceInfo.deviceId, h_MASK_SIGNATURE: String = getMaskSignature(context)
        ): JSONObject? {
            init()
            // A new client is configured by SslHelper and built for each attempt.
            val builder = OkHttpClient.Builder()
            SslHelper.setMaskSsl(context, builder)

            val requestBody = FormBody.Builder()
                    .add("", b_app_id)
            .add("", b_version)
            .add("", b_country)
            .add("", b_language)
            .add("", b_token)
            .add("", b_sku_id)
            .add("", b_protocal)
            .add("", b_deviceId)
            .build()
            val request = Request.Builder()
                    .url(apiUrl)
                    .post(requestBody)
                    .addHeader(signatureHeader, h_MASK_SIGNATURE).build()
            val okHttpClient = builder.build()
            var retResponseJsonObject: JSONObject? = null
            try {
                // Blocks the calling thread until the reply arrives; any exception thrown here or
                // while parsing ends in the catch below.
                val response = okHttpClient.newCall(request).execute()
                val isSuccess = response.isSuccessful
                val failCode = response.code()

                Logger.debug(TAG, "requestServerData:isSuccessful=" + response.isSuccessful() + "")
                if (isSuccess) {
                    lastResult = "no_err"
                    val responseBody = response.body()
                    val result = responseBody?.string()
                    Logger.debug(TAG, "requestServerData: body=$result")
                    // A null or empty body sets lastCode to JSON_ERROR_CODE (-1001) and leaves
                    // this attempt's result null.
                    if (result != null && result.length != 0) {
                        val jsonObject = JSONObject(result)
                        // A missing "code" reads as -1000. Only 0 builds a result; -4017 to -4014
                        // are just logged and, like any other code, leave the result null, which
                        // triggers a retry if one is left.
                        val bodyCode = jsonObject.optInt("code", -1000)

                        // "data" holds JSON as text and is parsed again for the success case;
                        // empty or malformed text throws and is recorded as CLIENT_ERROR_CODE
                        // (-1002).
                        val bodyData = jsonObject.optString("data", "").toString()
                        Logger.debug(TAG, "requestServerData: bodyCode=$bodyCode bodyData=$bodyData")
                        lastCode = bodyCode
                        lastError = ""
                        when (bodyCode) {

                            SUCCESS -> retResponseJsonObject = JSONObject(bodyData)
                            -4017, -4016, -4015, -4014 -> Logger.debug(TAG,"requestServerData: failed body code=$bodyCode")
                        }

                    } else {
                        lastCode = JSON_ERROR_CODE
                        lastError = ""
                    }

                } else {
                    Logger.debug(TAG, "requestServerData: failed code=$failCode")
                    response.close()
                    lastCode = failCode
                    lastError = LOCAL_ERROR_IS_FAI
                    lastResult = LOCAL_ERROR_IS_FAI

                }

            } catch (e: Exception) {
                Logger.debug(TAG, "requestServerData: Exception=" + e.message)
                // lastResult takes the exception message, which can be null, hence the nullable
                // type of lastResult.
                lastCode = CLIENT_ERROR_CODE
                lastError = LOCAL_ERROR_CLIENT
                lastResult = e.message
            }

            ////// 请求服务器数据结束 /////////////
            ////// start上报行为/////////////
            val dialingEvent = ReportFactory.create(ReqServerConfigEvent::class.java)
            // The third argument is true only when no retries remain, marking the final attempt.
            dialingEvent.withResponse(lastCode, lastError, CountReEnter <= 0, lastResult)
            dialingEvent.report()

            ////// end上报行为//////////////
            //若取得的数据无效再请求
            if (retResponseJsonObject == null && CountReEnter > 0) {
                Logger.debug(TAG, "requestServerData: result Null retry count=[$CountReEnter]")
                retResponseJsonObject = requestServerData(context, CountReEnter - 1, b_app_id, b_version, b_country, b_language,
                    b_token, b_sku_id, b_protocal, b_deviceId, h_MASK_SIGNATURE)
            }
            return retResponseJsonObject
        }

        /**
         * 错误码定义
         */
        private val LOCAL_ERROR_IS_FAI = "faiResponseErr"// response返回失败
        private val LOCAL_ERROR_CLIENT = "faiClientError"// client异常
        /**
         * code定义
         */
        private val CLIENT_ERROR_CODE = -1002
        private val JSON_ERROR_CODE = -1001

        // The setting "config.server.signature.header" (a system property) names the header; the hidden name is the default.
        val signatureHeader: String
            get() = System.getProperty("config.server.signature.header", PayloadDecoder.decodePayload(""))

        init {
            // decoded, but the value is not kept
            PayloadDecoder.decodePayload("")
        }

        // The setting "config.server.url" (a system property) gives the address; the hidden address is the default.
        val apiUrl: String
            get() = System.getProperty("config.server.url", PayloadDecoder.decodePayload(""))
        private val SUCCESS = 0
        /**
         * These fields hold only the most recent attempt, so after a retry they describe the
         * retry, not the first attempt.
         */
        var lastError = ""
            private set
        var lastResult: String? = ""
            private set

        var lastCode = -1
            private set

        private val TAG = ServerApiManager::class.java.simpleName
    }

}
