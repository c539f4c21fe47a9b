/*
 * A single server endpoint that Gson reads from short JSON keys. Computed properties turn the raw
 * strings into usable values: a numeric port, a protocol name from protocolType, protocol-family
 * flags and a transport label. pingTime parses serverLatency, the value FastestServerPicker
 * compares. Every flag comes from the proto string, so an unknown protocolType leaves all of them
 * false. equals and hashCode cover the constructor fields but not isCanAccess, isVip or region.
 */
package com.valdetor.lib.server

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

class ServerProfile(
    @field:Expose
    @field:SerializedName("i")
    val ip: String = "",

    @field:Expose
    @field:SerializedName("p")
    val portString: String = "",

    @field:Expose
    @field:SerializedName("u")
    val userName: String = "",

    @field:Expose
    @field:SerializedName("pa")
    val password: String = "",

    @field:Expose
    @field:SerializedName("m")
    val method: String = "",

    @field:Expose
    @field:SerializedName("pr")
    val protocolType: Int = -1,

    val configure: String? = null,

    @field:Expose
    @field:SerializedName("ua")
    val usage: Int = 0, // 服务器使用率

    @field:Expose
    @field:SerializedName("serverLatency")
    var serverLatency: String = "",

    @field:Expose
    @field:SerializedName("isSelected")
    val isSelected: Boolean = false
) {
    private var region: String = ""

    var isCanAccess: Boolean = false
    /**
     * The measured delay in ms (serverLatency, written by the ping task); 0 when not measured.
     */
    val pingTime: Long
        get() = serverLatency.toLongOrNull() ?: 0

    var isVip: Boolean = false

    /**
     * "443" gives 443 and an empty string gives 0. A non-numeric string makes Integer.parseInt
     * throw NumberFormatException.
     */
    val port: Int
        get() = if (portString.isNullOrEmpty()) 0 else Integer.parseInt(portString)

    val testPort: Int
        get() = port

    val proto: String
        get() = protocolName(protocolType)

    /**
     * udp is checked first. IKEv2 reports tcp through isTcp, and SS matches neither, so it gives
     * "unknown".
     */
    val transport: String
        get() = when {
            isUdp -> udpLabel
            isTcp -> tcpLabel
            else -> "unknown"
        }


    /**
     * Codes 1 to 4 are the only ones known. The default of -1 and any other code give an empty
     * name, so isIkev2, isOvpn, isSs, isTcp and isUdp are all false.
     */
    fun protocolName(protocolCode: Int): String {
        return when (protocolCode) {
            1 -> "IKEv2"
            2 -> "SS"
            3 -> "OVPN-udp"
            4 -> "OVPN-tcp"
            else -> ""
        }
    }


    val isIkev2: Boolean
        get() {
            val upperCase: String = proto.uppercase(Locale.US)
            return upperCase.contains("IKEV2")
        }

    val isOvpn: Boolean
        get() {
            val upperCase: String = proto.uppercase(Locale.US)
            return upperCase.contains("OVPN")
        }

    val isSs: Boolean
        get() {
            val upperCase: String = proto.uppercase(Locale.US)
            // With codes 1 to 4, only "SS" contains this substring. IKEV2 and OVPN-UDP/TCP do not.
            return upperCase.contains("SS", true)
        }

    val isTcp: Boolean
        get(){
            // IKEv2 has no tcp suffix in its name, so it is counted as TCP here on purpose.
            return proto.contains("tcp", true) || this.isIkev2
        }


    val isUdp: Boolean
        get(){
            // Only code 3, OVPN-udp, matches.
            return proto.contains("udp", true)
        }

    /**
     * True for both a null and an empty configure.
     */
    val isConfigureEmpty: Boolean
        get() = TextUtils.isEmpty(configure)

    /**
     * serverLatency is a var included here, so writing a new latency changes equality and the
     * hash. Two otherwise identical profiles differ once their pings differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (!(other is ServerProfile)) {
            return false
        }
        return (ip == other.ip
                && portString == other.portString
                && userName == other.userName
                && password == other.password
                && method == other.method
                && protocolType == other.protocolType
                && configure == other.configure
                && usage == other.usage
                && serverLatency == other.serverLatency
                && isSelected == other.isSelected)
    }

    override fun hashCode(): Int {
        // Follows the same fields as equals. A null configure adds 0.
        var result = ip.hashCode()
        result = 31 * result + portString.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + protocolType
        result = 31 * result + (configure?.hashCode() ?: 0)
        result = 31 * result + usage
        result = 31 * result + serverLatency.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        return result
    }

    override fun toString(): String {
        // port is parsed here, so a non-numeric portString makes toString throw as well.
        return "VpnServer(port=\'" + this.port
            .toString() + "\' ip=\'" + ip + "\', portString=\'" + portString + "\', userName=\'" + userName + "\', password=\'" + password + "\', method=\'" + method + "\', protocolType=" + protocolType + ", configure=" + configure + ", region=\'" + region + "\', configureVersion=" + configure + ", isCanAccess=" + isCanAccess + ", isVip=" + isVip + ", testPort=" + this.testPort + ", proto=\'" + proto + "\')"
    }

    companion object {
        /**
         * Shared by every instance, these are the strings that transport returns.
         */
        private var udpLabel: String = "udp"
        private var tcpLabel: String = "tcp"
    }
}
