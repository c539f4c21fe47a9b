/*
 * As a () -> ThreadPoolExecutor, this object can be passed straight to lazy as an initializer, and
 * each invoke builds a new pool.
 */
package com.valdetor.lib.vpn

import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

/**
 * 创建 VpnService 使用的 5 线程固定线程池
 */
internal object ExecutorServiceFactory : () -> ThreadPoolExecutor {


    override fun invoke(): ThreadPoolExecutor {
        return Executors.newFixedThreadPool(5) as ThreadPoolExecutor
    }
}
