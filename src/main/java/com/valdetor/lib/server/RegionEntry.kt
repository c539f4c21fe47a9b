/*
 * Region entry that Gson reads from short JSON keys such as c, rid, n, s and ca. It holds a
 * country, its servers and display state: latency, usage, a selected flag and a fast-server flag.
 * equals and hashCode both use every constructor field, including the nested server list. Because
 * latency and usage are var, changing them after the entry is placed in a hash-based collection
 * changes its hash.
 */
package com.valdetor.lib.server

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegionEntry(

    /**
     * 国家代码
     */
    @field:Expose
    @field:SerializedName("c")
    val country: String = "",

    /**
     * regionID 不是region name
     */
    @field:Expose
    @field:SerializedName("rid")
    val regionId: String = "",

    /**
     * 国家名字
     */
    @field:Expose
    @field:SerializedName("n")
    val regionName: String = "",

    /**
     * 服务器
     */
    @field:Expose
    @field:SerializedName("s")
    val servers: List<ServerProfile> = emptyList(),

    /**
     * 服务器分类
     */
    @field:Expose
    @field:SerializedName("ca")
    val cat: String = "",

    @field:Expose
    @field:SerializedName("latency")
    var latency: String = "",

    @field:Expose
    @field:SerializedName("usage")
    var usage: Int = 0,  // 表示有多繁忙

    @field:Expose
    @field:SerializedName("isSelected")
    val isSelected: Boolean = false,

    @field:Expose
    @field:SerializedName("isFastServer")
    val isFastServer: Boolean = false


) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (!(other is RegionEntry)) {
            return false
        }
        // servers uses List equality, which compares element by element in order with
        // ServerProfile.equals. The same servers in a different order make the two entries
        // unequal.
        return (country == other.country
                && regionId == other.regionId
                && regionName == other.regionName
                && servers == other.servers
                && cat == other.cat
                && latency == other.latency
                && usage == other.usage
                && isSelected == other.isSelected)
                && isFastServer == other.isFastServer
    }

    override fun hashCode(): Int {
        // Multiplier-31 chain over the same fields that equals compares, so equal entries hash
        // alike. Each boolean adds 1 or 0.
        var result = country.hashCode()
        result = 31 * result + regionId.hashCode()
        result = 31 * result + regionName.hashCode()
        result = 31 * result + servers.hashCode()
        result = 31 * result + cat.hashCode()
        result = 31 * result + latency.hashCode()
        result = 31 * result + usage
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + (if (isFastServer) 1 else 0)
        return result
    }

    override fun toString(): String {
        // Each nested server is printed through ServerProfile.toString.
        return "Region(country=$country, region_id=$regionId, region_name=$regionName, " +
                "servers=$servers, cat=$cat, latency=$latency, usage=$usage, " +
                "isSelected=$isSelected, isFastServer=$isFastServer)"
    }
}
