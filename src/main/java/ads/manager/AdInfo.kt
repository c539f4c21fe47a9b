/*
 * Base for cached ads: each stores its creation time on the elapsed-realtime clock, which keeps
 * counting through sleep, and reports itself expired after a fixed age.
 */
package ads.manager

import android.os.SystemClock

abstract class AdInfo(private val adKey:String) {
    private var loadTime = SystemClock.elapsedRealtime()
    abstract fun destroy()



    fun isExpired(): Boolean {
        return SystemClock.elapsedRealtime() - loadTime >= expiryMillis//缓存过期
    }

    override fun toString(): String {
        return "AdInfo{" +
                "adKey=" + adKey +
                ", lastCreateTime=" + loadTime +
                '}'
    }

    companion object {

        private var shortIntervalMillis: Long = (1000 * 60).toLong()

        /**
         * 60,000 ms × 30 = 1,800,000 ms, so entries expire after 30 minutes.
         */
        private var expiryMillis: Long = shortIntervalMillis * 30
    }

}
