/*
 * Describes one ad unit entry read from JSON: an AdMob id, a Facebook id, a priority and a
 * platform code. A missing priority or platform key reads as 0, and placementId is a mutable field
 * that no JSON key fills.
 */
package app.adconfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdIdBean(
    @Expose
    @SerializedName("id")
    val adMobId: String?,
    @Expose
    @SerializedName("id2")
    val facebookId: String?,
    @Expose
    @SerializedName("priority")
    val priority: Int,
    @Expose
    @SerializedName("platform2")
    val platform: Int,

    var placementId: String = ""
){

    override fun toString(): String {
        return "AdIdBean(adMobId=$adMobId, facebookId=$facebookId, priority=$priority, platform=$platform, placementId=$placementId)"
    }


}
