/*
 * Measures server latency in the background by running the system ping command against each server
 * of each region. doInBackground passes the entries not marked fast to pingServers, which runs
 * PingBatchTask callables through ThreadPoolManager.invokeAll. Each task writes latency and usage
 * into the RegionEntry and ServerProfile objects in place. A one-server copy of the chosen region
 * is then put at index 0, and the list is written to the local cache as JSON. onPostExecute
 * delivers the list on the main thread to the screen that started the task.
 */
package com.garvira.vpn.proxy.mask.task

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.server.ServerProfile
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.activities.ServerListActivity
import com.garvira.vpn.proxy.mask.activities.VpnMainActivity
import com.garvira.vpn.proxy.mask.config.LocalConfigFetcher
import com.garvira.vpn.proxy.mask.utils.ThreadPoolManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

/**
 *
 * AsyncTask方式执行，获取各服务器的延迟
 */
class ServerPingTask(context: Context) : AsyncTask<ArrayList<RegionEntry>, Void, ArrayList<RegionEntry>>() {

    /**
     * Held weakly so the running task does not keep the screen alive; once the context is
     * collected, both the cache write and the delivery are skipped.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    companion object {
        // With one region per batch, each region gets its own Callable.
        private const val THREAD_BATCH_SIZE: Int = 1
    }


    override fun doInBackground(vararg params: ArrayList<RegionEntry>): ArrayList<RegionEntry> {

        // params[0] must exist; the list items are updated in place by the ping tasks. A fastest
        // entry from an earlier round is left out, so each round puts exactly one first.
        var result: ArrayList<RegionEntry> = pingServers(params[0].filter { !it.isFastServer })

        if (result.size > 0) {

            // Example: latencies 80, 60 and 40 with usage 30, 70 and 20 pick the third entry. The
            // first entry is taken whatever its usage, and 60 is skipped because its usage is 70.
            var fastestRegion: RegionEntry? = null

            for ((index, e) in result.withIndex()) {
                // Only the first five entries are candidates: a faster one that is not busy wins.
                if (index < 5 && (fastestRegion == null || fastestRegion.latency.toInt() > e.latency.toInt() && e.usage < 50)) {
                    fastestRegion = e
                }
            }

            fastestRegion?.apply {

                //从中选取一个延迟最低的去标示
                var minProfile: ServerProfile? = null

                // Picks the profile with the smallest delay; ties keep the earlier one.
                servers.forEach {
                    minProfile?.apply {
                        if (serverLatency.toInt() > it.serverLatency.toInt()) {
                            minProfile = it
                        }
                    } ?: run {
                        minProfile  = it
                    }

                }

                // Holds at most one profile, and stays empty when the region has no servers.
                val tempList = ArrayList<ServerProfile>()
                minProfile?.apply {
                    // 只保留一条数据
                    tempList.add(minProfile!!)
                }


                // The copy carries the chosen region's fields with a trailing flag of true; the
                // original entry also stays in the list, so that region appears twice.
                val region = RegionEntry(
                    country,
                    regionId,
                    regionName,
                    tempList,
                    cat,
                    latency,
                    usage,
                    isSelected,
                    true)


                SecureLogger.logWithTag("PingAsyncTask", "selected fast server : $region")
                result.add(0, region)

            }


        }

        // cached local server list
        val context = contextRef.get()
        // The cached JSON includes the fast copy; the filter at the start of the next round drops
        // it again.
        if (context != null) {
            val cacheFetcher = LocalConfigFetcher(context)
            cacheFetcher.writeLocal(Gson().toJson(result))
        }

        return result
    }

    override fun onPostExecute(result: ArrayList<RegionEntry>?) {
        super.onPostExecute(result)

        val context = contextRef.get()
        if (context != null) {

            // VpnMainActivity is checked first and returns; any other context type receives
            // nothing.
            if (context is VpnMainActivity) {
                if (!context.isFinishing) {
                    context.onServerListLoaded(result)
                    return
                }
            }

            if (context is ServerListActivity) {
                if (!context.isFinishing) {
                    context.onItemsLoaded(result)
                }
            }
        }
    }

    /**
     * 服务器物理连接测试,
     * 每个线程分配 THREAD_BATCH_SIZE 个服务器，
     * 来同时获取各自的延迟
     *
     */
    fun pingServers(list: List<RegionEntry>): ArrayList<RegionEntry> {

        val size = list.size
        // Example with THREAD_BATCH_SIZE 1 and three regions: batchCount is 4 and the split is
        // even, so batches 0 to 2 take one region each and the fourth pass breaks. An empty list
        // breaks at once and yields no tasks.
        val batchCount = (size / THREAD_BATCH_SIZE) + 1
        val averageAssigned = size % THREAD_BATCH_SIZE == 0
        val batchList: MutableList<PingBatchTask> = ArrayList()

        for (i in 0 until batchCount) {
            val tempList: List<RegionEntry>
            // The last batch takes the remainder; for example, size 5 with a batch size of 2 gives
            // [4,5).
            tempList = if (i == batchCount - 1) {
                if (averageAssigned) {
                    break
                }
                list.subList(THREAD_BATCH_SIZE * i, size)
            } else {
                list.subList(THREAD_BATCH_SIZE * i, THREAD_BATCH_SIZE * (i + 1))
            }
            batchList.add(PingBatchTask(tempList))
        }


        SecureLogger.logWithTag("PingAsyncTask", "开始执行。。。。")
        val current = System.currentTimeMillis()

        val futureList = ThreadPoolManager.invokeAll(batchList)

        SecureLogger.logWithTag("PingAsyncTask", "执行结束。。。${System.currentTimeMillis() - current}")

        var result:ArrayList<RegionEntry> = ArrayList()

        // A null futureList gives an empty result; otherwise the batch lists are appended in the
        // order futureList returns them.
        if (futureList != null) {
            for (future in futureList) {
                result.addAll(future.get())
            }
        }

        return result

    }

    /**
     * 服务器连接测试任务
     *
     */
    class PingBatchTask(private val curList: List<RegionEntry>) : Callable<List<RegionEntry>> {


        override fun call(): List<RegionEntry> {

            val length = curList.size

            for (i in 0 until length) {
                val curRegion = curList[i]
                // An empty string and -1 mark that no profile in this region has been seen yet.
                var minDelay: String = ""
                var minUsage: Int = -1

                val profiles = curRegion.servers

                for (profile in profiles) {
                    val host = profile.ip
                    // 1000 is kept when the ping fails or prints no line containing avg.
                    var delay = "1000"
                    // Sends one echo request (-c 1) with a 0.2 second interval and a one second
                    // deadline (-w 1).
                    val command = "ping -c 1 -i 0.2 -w 1 $host"


                    var process: Process? = null

                    try {
                        process = Runtime.getRuntime().exec(command)
                        if (process != null) {

                            val bufferReader = BufferedReader(InputStreamReader(process.inputStream))

                            var line: String? = bufferReader.readLine()

                            while (line != null) {

                                val currentThread = Thread.currentThread()
                                SecureLogger.logWithTag("PingAsyncTask", "Thread:${currentThread.name} --- String: $line")

                                if (line.contains("avg")) {
                                    // For a line such as "rtt min/avg/max/mdev =
                                    // 12.345/13.678/14.001/0.5 ms", the slash found from index 20
                                    // is at 29 and the next dot is at 32. The delay therefore
                                    // becomes "13", the whole-millisecond part of the avg value.
                                    val start = line.indexOf("/", 20)
                                    val end = line.indexOf(".", start)
                                    delay = line.substring(start + 1, end)
                                }

                                line = bufferReader.readLine()
                            }

                            SecureLogger.logWithTag("PingAsyncTask", "delay: $delay")

                        } else {
                            throw NullPointerException()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        // Also closes the process's streams.
                        process?.destroy()
                    }

                    profile.serverLatency = delay

                    // The >= comparison lets a later profile with an equal delay replace the
                    // earlier one.
                    if (minDelay.isEmpty()) {
                        minDelay = delay
                    } else {
                        // Delays are whole milliseconds, compared as numbers.
                        if (minDelay.isNotEmpty() && delay.isNotEmpty() && minDelay.toInt() >= delay.toInt()) {
                            minDelay = delay
                        }
                    }

                    // minUsage starts at -1 so the first profile always sets it.
                    if (minUsage == -1 || (minUsage > (profile.usage)) ) {
                        minUsage = profile.usage
                    }

                    // Written after each profile, so the region ends with the smallest delay and
                    // usage; a region without servers keeps its earlier values.
                    curRegion.latency = minDelay
                    curRegion.usage = minUsage
                }
            }

            return curList
        }
    }

}
