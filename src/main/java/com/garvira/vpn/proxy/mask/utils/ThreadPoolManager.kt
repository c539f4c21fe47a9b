/*
 * Shares one process-wide ThreadPoolExecutor whose threads are named thread:0, thread:1 and so on.
 * It offers fire-and-forget execution and a blocking invokeAll.
 */
package com.garvira.vpn.proxy.mask.utils

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThreadPoolManager {

    private class NamedThreadFactory : ThreadFactory {
        private val counter = AtomicInteger()
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "thread:" + counter.getAndIncrement())
        }
    }

    companion object {
        private var keepAliveSeconds: Int = 60
        private val cpuCount: Int = Runtime.getRuntime().availableProcessors()
        private val corePoolSize: Int = cpuCount + 1
        private val maxPoolSize: Int = cpuCount * 2 + 1
        private val workQueue: ArrayBlockingQueue<Runnable> = ArrayBlockingQueue(100)
        private val threadFactory: NamedThreadFactory = NamedThreadFactory()

        /**
         * With 4 processors there are 5 core threads, up to 9 threads in all, and a 100-slot
         * queue. Threads beyond the 5 start only when the queue is full, and once 9 run with 100
         * queued, execute throws RejectedExecutionException under the default abort policy. Idle
         * non-core threads end after 60 seconds.
         */
        private var executor = ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveSeconds.toLong(),
            TimeUnit.SECONDS,
            workQueue,
            threadFactory
        )

        fun execute(runnable: Runnable) {
            executor.execute(runnable)
        }

        @Throws(InterruptedException::class)
        fun <T> invokeAll(tasks: List<Callable<T>>): List<Future<T>> {
            return executor.invokeAll(tasks)
        }
    }
}
