package com.valdetor.lib.vpn.ss

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import com.valdetor.lib.vpn.ss.profile.ConnectionProfile

object SsUriParser {
    fun parse(uri: String): ConnectionProfile {
        checkSsScheme(uri)

        val input = uri.substring(5, uri.length)
        val elements: Pair<String, Map<String, String>> = parseUriParts(input)
        val userInfoEntry: Triple<String, String, String> = splitUserInfo(elements.first)
        // The user info is Base64 (standard or URL-safe) without padding and may itself carry the
        // address and remark
        val userInfoBase64 = userInfoEntry.first.replace('-', '+').replace('_', '/')
        val decodedUserInfo = Base64.decode(userInfoBase64, Base64.NO_PADDING).toString(Charsets.UTF_8)
        val innerUserInfo: Triple<String, String, String> = splitUserInfo(decodedUserInfo)
        // Values found inside the decoded user info take priority over the ones outside it.
        val address = if (TextUtils.isEmpty(innerUserInfo.second)) userInfoEntry.second else innerUserInfo.second
        val remark = if (TextUtils.isEmpty(innerUserInfo.third)) userInfoEntry.third else innerUserInfo.third

        return buildConfig(uri, innerUserInfo.first, address, remark, elements.second)
    }

    private fun checkSsScheme(input: String) {
        if (!input.startsWith("ss://")) {
            throw IllegalArgumentException("not ss uri")
        }
    }

    private fun parseUriParts(input: String): Pair<String, Map<String, String>> {
        // An http prefix lets Uri parse the query; a repeated name keeps the value that
        // getQueryParameter returns for it.
        val uri = Uri.parse("http://$input")
        val map: MutableMap<String, String> = HashMap()
        for (qName in uri.queryParameterNames) {
            val qValue = uri.getQueryParameter(qName) ?: ""
            map[qName] = qValue
        }
        // Everything before the first "/" is the user info, host and port; a remark after the
        // path or query is kept.
        val remark = input.substringAfter("/", "").substringAfter("#", "")
        val addrPart = input.split("/")[0] + if (remark.isEmpty()) "" else "#$remark"
        return Pair(addrPart, map)
    }

    private fun splitUserInfo(input: String): Triple<String, String, String> {
        // The remark after "#" is split off before "@", so an "@" inside the remark cannot move
        // the address.
        val hashSplit = splitEntry(input, "#")
        val remark = if (!TextUtils.isEmpty(hashSplit.second)) hashSplit.second else ""
        val atSplit = splitEntry(hashSplit.first, "@")
        val addr = if (!TextUtils.isEmpty(atSplit.second)) atSplit.second else ""
        return Triple(atSplit.first, addr, remark)
    }

    private fun splitEntry(input: String, separator: String): Pair<String, String> {
        // Splits at the first separator only; "host:8388" gives ("host", "8388"), "m:pass:word"
        // gives ("m", "pass:word"), and input with no separator gives an empty second part.
        val split = input.split(separator, limit = 2)
        return if (split.size > 1) {
            Pair(split[0], split[1])
        } else {
            Pair(split[0], "")
        }
    }

    private fun buildConfig(
        uri: String,
        userInfo: String,
        addr: String,
        remark: String,
        extras: Map<String, String>,
    ): ConnectionProfile {
        val hostPort = splitEntry(addr, ":")
        val credentials = splitEntry(userInfo, ":")
        return ConnectionProfile(hostPort.first, hostPort.second, credentials.first, credentials.second, remark, uri, extras)
    }
}
