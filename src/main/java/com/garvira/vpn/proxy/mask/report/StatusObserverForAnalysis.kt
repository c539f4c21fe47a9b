/*
 * Watches VPN state changes only to report analytics. State 7 cancels any pending check and
 * schedules a new one 30 seconds later on a main-thread handler. State 9 cancels the check and
 * reports a DisconnectCompleteEvent. The check runs only while VpnState.isConnected; it then
 * starts a thread that sends one asynchronous HTTP GET and reports a BypassEvent with the status
 * code, or -100 on failure.
 */
package com.garvira.vpn.proxy.mask.report

import android.os.Handler
import android.os.Looper
import com.valdetor.lib.vpn.VpnState
import com.valdetor.lib.vpn.events.StatusObserver
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.report.ReportFactory
import com.garvira.vpn.proxy.mask.analytics.BypassEvent
import com.garvira.vpn.proxy.mask.analytics.DisconnectCompleteEvent
import com.garvira.commonlibrary.util.DeviceInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.garvira.commonlibrary.util.Logger
import java.io.IOException

/**
 * 日志报告，纯监听统计连接相关的数据，不应该有干涉其他地方的逻辑
 */
class StatusObserverForAnalysis : StatusObserver {

    override fun onStatusChanged(state: Long) {
        if (state == 7L) {
            // 重新安排检测任务，30 秒后检测一次网络是否连通
            mainHandler.removeCallbacks(checkTask)
            mainHandler.postDelayed(checkTask, 30000L)
        } else if (state == 9L) {
            // vpn 断开的时候停止检测网络是否正常的任务
            mainHandler.removeCallbacks(checkTask)
            // vpn连接断开完成时的事件
            val event: DisconnectCompleteEvent = ReportFactory.create(DisconnectCompleteEvent::class.java)
            // withDetails must run before report, since report sends only the parameters already
            // added.
            event.withDetails()
            event.report()
        }
    }

    // 主线程的Handler
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // 延时发送请求去检测网络是否连通
    private val checkTask: Runnable = VpnStatusCheckTask

    companion object {
        /**
         * Read once when the companion initialises, so later changes to DeviceInfo.installer do
         * not reach channel.
         */
        private var appChannel: String = DeviceInfo.installer
        val channel: String
            get() = appChannel

        private val TAG: String = StatusObserverForAnalysis::class.java.simpleName

        private object VpnStatusCheckTask : Runnable {

            /**
             * Runs on the main thread after the 30-second delay, by which time the VPN may no
             * longer be connected.
             */
            override fun run() {
                // vpn 仍处于连接状态时才检测网络状态
                if (VpnState.isConnected) {
                    startPingCheck()
                }
            }
        }

        fun startPingCheck() {
            // Each check gets a new thread that only enqueues the request and then ends; the
            // callback runs on OkHttp's own dispatcher thread.
            Thread(ConnectivityPingTask).start()
        }

        // 代理测试的连通性线程任务
        private object ConnectivityPingTask : Runnable {
            override fun run() {
                val okHttpClient: OkHttpClient = OkHttpClient()
                // The address checked is a setting (README, "Settings"); runs point it at this machine.
                val url = System.getProperty("bypass.check.url", "https://www.facebook.com/")
                val request: Request = Request.Builder().url(url).build()
                okHttpClient.newCall(request).enqueue(PingCallback())
            }

            private class PingCallback : Callback {
                // 转发出错走这里
                override fun onFailure(call: Call, ioException: IOException) {
                    // ping失败事件
                    val event: BypassEvent = ReportFactory.create(BypassEvent::class.java)
                    // In rs_code, -100 is kept apart from every HTTP status; channel, the
                    // installer string, is passed as beforeIp.
                    event.withResponseAndIp("-100", channel)
                    event.report()
                    Logger.log(TAG, "onStatusChanged", "onFailure = " + ioException.message)
                }

                // 转发成功走这里
                override fun onResponse(call: Call, response: Response) {
                    // ping成功事件
                    Logger.log(TAG, "onStatusChanged", "$channel--code = ${response.code()} ${DeviceInfo.installer}")
                    val event: BypassEvent = ReportFactory.create(BypassEvent::class.java)
                    // Any status, for example 503, counts as a response and is reported as its
                    // text, 503.
                    event.withResponseAndIp(response.code().toString(), channel);
                    event.report()
                    response.close()
                }
            }
        }
    }
}
