/*
 * Holds the ad unit configuration that Gson reads from JSON. Five placements each hold a list of
 * AdIdBean entries, and the main banner holds a single string id. Every field is nullable, so a
 * key missing from the JSON leaves its field null.
 */
package app.adconfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdBean(
    @Expose
    @SerializedName("SplashId")
    val splashIds: List<AdIdBean>?, //启动页广告单元id
    @Expose
    @SerializedName("ConnectedId")
    val connectedIds: List<AdIdBean>?, //连接广告id
    @Expose
    @SerializedName("ConnectedInterId")
    val connectedInterIds: List<AdIdBean>?, //连接广告id
    @Expose
    @SerializedName("DisconnectInterId")
    val disconnectInterIds: List<AdIdBean>?,
    @Expose
    @SerializedName("DisconnectId")
    val disconnectIds: List<AdIdBean>?,
    @Expose
    @SerializedName("MainBannerId")
    val mainBannerId: String?,
) {
    override fun toString(): String {
        // The labels here differ from both the JSON keys and the property names; for example,
        // connectedInterIds prints as connectedInter.
        return "AdBean(splashId=$splashIds, connectedId=$connectedIds, connectedInter=$connectedInterIds, disconnectInterId=$disconnectInterIds, disconnectId=$disconnectIds, mainBannerId=$mainBannerId)"
    }
}
