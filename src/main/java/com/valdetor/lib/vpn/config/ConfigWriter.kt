/*
 * Writes the VPN config file that the tunnel process reads, at a path in the app cache directory.
 * The file starts with a management directive naming a unix socket under the package's cache
 * directory. Next comes the server's own config: the bundled asset when the profile has none,
 * otherwise a file in filesDir, minus every "remote" line. Last is a single "remote" line built
 * from the profile. The companion holds the output path, computed once per process, and merges two
 * preference-stored package lists.
 */
package com.valdetor.lib.vpn.config

import com.valdetor.lib.server.ServerProfile
import com.valdetor.lib.utils.AppPrefs
import com.valdetor.lib.utils.SystemUtils
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.Logger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.Locale

class ConfigWriter {

    @Throws(IOException::class)
    private fun openServerStream(profile: ServerProfile): InputStream {
        // When isConfigureEmpty is true the bundled asset is used; otherwise configure is read as
        // a file name relative to filesDir and asserted non-null.
        return if (profile.isConfigureEmpty)
            AppContext.application.assets.open("android.conf")
        else
            FileInputStream(File(AppContext.application.filesDir, profile.configure!!))
    }

    private fun formatRemoteLine(server: ServerProfile): String {
        return String.format("remote %s %s %s", server.ip, server.port.toString(), server.transport)
    }

    private fun isRemoteLine(line: String): Boolean {
        // Only the first whitespace-separated token is compared, so "  remote a b" matches while
        // "remote-cert-tls server" does not; a blank line yields an empty token and is kept.
        return line.trim().split(Regex("\\s+"))[0] == "remote"
    }

    @Throws(IOException::class)
    fun writeConfig(server: ServerProfile) {
        // Opening the stream truncates any file already at configPath; use closes the writer and
        // the reader even when a read throws.
        BufferedWriter(OutputStreamWriter(FileOutputStream(configPath))).use { bw ->

            bw.write(
                String.format(
                    Locale.US, "management /data/data/%s/cache/mgmtsocket unix",
                    AppContext.packageName
                )
            )
            bw.newLine()

            // Copy the server's config without its own "remote" lines, then append ours
            BufferedReader(InputStreamReader(openServerStream(server))).use { br ->
                var line = br.readLine()
                // Every server "remote" line is dropped so the single line built from the profile
                // is the only endpoint; other directives such as "remote-cert-tls" are kept.
                while (line != null) {
                    if (!isRemoteLine(line)) {
                        bw.write(line)
                        bw.newLine()
                        bw.flush()
                    }
                    line = br.readLine()
                }
                bw.newLine()
                bw.write(formatRemoteLine(server))
                bw.newLine()
            }
        }
    }

    companion object {
        /**
         * The name comes from the app's version code, so version 42 writes "42.conf".
         */
        private val configFileName = String.format(
            Locale.US,
            "%d.conf",
            SystemUtils.getVersionCode(AppContext.application)
        )
        val configPath =
            AppContext.application.cacheDir.absolutePath + "/" + configFileName

        /**
         * Bypass entries are ";"-separated "x#y" pairs and only the part after "#" is kept, so
         * "Maps#com.a;Mail#com.b" gives [com.a, com.b]. The comma-separated forbidden names are
         * then appended after them. If both preferences are empty, the list is empty.
         */
        fun readSettingList(): List<String> {
            val res = ArrayList<String>()
            var tempStr = AppPrefs.getInstance(AppContext.application)
                .getString(AppPrefs.bypassPackageKey, "")
            if (tempStr.isNotEmpty()) {
                val arr = tempStr.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (entry in arr) {
                    val parts = entry.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    res.add(parts[1])
                }
            }

            tempStr = AppPrefs.getInstance(AppContext.application)
                .getString(AppPrefs.forbiddenPackageNamesKey, "")
            if (tempStr.isNotEmpty()) {
                val arr = tempStr.split(",")
                res.addAll(arr)
            }
            Logger.info("result == $res")
            return res
        }

    }

}
