/*
 * Reads and writes server config JSON as cache files, one per server type, named with a fixed
 * version suffix. A separate file is keyed by the current VPN protocol. readEntry passes the JSON
 * from readJson to ServerConfigParser. writeJson stores a new copy and then prunes every '.sev'
 * file whose version differs, so only the current version's files remain.
 */
package com.garvira.vpn.proxy.mask.config

import android.content.Context
import com.garvira.commonlibrary.util.Logger
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.utils.SystemUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FilenameFilter
import java.util.Locale

class LocalConfigFetcher(private val context: Context) {

    private val TAG = "LocalConfigFetcher"
    private val CACHE_PREFIX = ".sev"

    // 缓存文件名: .sev<类型>_<版本号>
    private val fileNameFormat = CACHE_PREFIX + "%d_108000304"

    private val LOCAL_SUFFIX = ".local"

    fun getLocalPath(): String? {
        // Reads the entry named '.local_' plus the current protocol number, for example
        // '.local_1'. Each protocol therefore has its own entry, and a protocol change switches to
        // a different one.
        return SystemUtils.readCacheFile(context, LOCAL_SUFFIX + "_" + VpnProtocolPrefs.getProtocol())
    }

    fun readEntry(serverType: Int): ServerConfigEntry? {
        val json = readJson(serverType)
        return json?.let { ServerConfigParser.parseEntry(it) }
    }

    fun writeLocal(sevJson: String) {
        SystemUtils.writeCacheFile(context, sevJson, LOCAL_SUFFIX + "_" + VpnProtocolPrefs.getProtocol())
    }

    // 读取缓存数据
    fun readJson(serverType: Int): JSONObject? {
        // Locale.US keeps the type in ASCII digits, so type 3 gives '.sev3_108000304', the same
        // name that writeJson and hasCacheFile build.
        val fileName = String.format(Locale.US, fileNameFormat, serverType)
        val cacheData: String? =
            SystemUtils.readCacheFile(context, fileName)
        // Missing, empty or unparseable data all yield null, and ServerConfigLoader then falls
        // back to a network fetch.
        if (cacheData.isNullOrEmpty()) return null
        try {
            return JSONObject(cacheData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    // 判断本地缓存存在
    fun hasCacheFile(serverType: Int): Boolean {
        val fileName = String.format(Locale.US, fileNameFormat, serverType)
        val localPath = context.cacheDir.absolutePath + File.separator + fileName
        return try {
            File(localPath).exists()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 写入缓存
    fun writeJson(serverType: Int, serJson: JSONObject) {
        val fileName = String.format(Locale.US, fileNameFormat, serverType)
        SystemUtils.writeCacheFile(context, serJson.toString(), fileName)
        // Pruning runs after every write, so files from other versions are removed as soon as a
        // new config is saved.
        cleanOldVersionCache()
    }

    // 清理旧版本缓存文件
    fun cleanOldVersionCache() {
        val path = context.cacheDir.absolutePath
        val cacheDir = File(path)

        if (!cacheDir.exists() || !cacheDir.isDirectory) return

        val filterFiles = cacheDir.listFiles(FilenameFilter { dir, name ->
            name != null && name.length > 3 && name.startsWith(CACHE_PREFIX, ignoreCase = true)
        })

        for (file in filterFiles) {
            try {
                // Takes the text after the first underscore. '.sev3_108000304' gives '108000304'
                // and is kept, while '.sev3_107' is deleted. A name with no underscore keeps its
                // whole text, fails toInt and is skipped.
                val versionWithType = file.name.substring(file.name.indexOf('_') + 1)
                val version = versionWithType.toInt()
                if (108000304 != version) {
                    file.delete()
                }
                Logger.debug(TAG, "cleanOldVersionCache() called $file ${file.name} $versionWithType")
            } catch (ignored: Exception) {
                // 非目标类型文件异常忽略
            }
        }
    }

    fun getTag(): String = TAG
    fun getCachePrefix(): String = CACHE_PREFIX
}
