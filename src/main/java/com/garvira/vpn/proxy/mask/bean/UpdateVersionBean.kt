/*
 * Describes an app update prompt. Gson can read it from JSON, and Android can pass it between
 * components as a Parcelable. writeToParcel and createFromParcel must handle the fields in the
 * same order, because a Parcel is read back by position only.
 */
package com.garvira.vpn.proxy.mask.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateVersionBean(
    @SerializedName("updateTitle")
    var updateTitle: String = "",
    @SerializedName("updateContent")
    var updateContent: String = "",
    @SerializedName("updateUrl")
    var updateUrl: String = "",
    @SerializedName("forceUpdate")
    var forceUpdate: Boolean = false,
    @SerializedName("isGpLink")
    var isGpLink: Boolean = true,
    @SerializedName("okText")
    var okText: String = "",
    @SerializedName("cancelText")
    var cancelText: String = "",
    @SerializedName("forceApplyToVip")
    var forceApplyToVip: Boolean = false,
    @SerializedName("versionCode")
    var versioncode: Int = 108000304
) : Parcelable {

    /**
     * Each Boolean is written as the Int 1 or 0, and the reader turns any nonzero Int back into
     * true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(updateTitle)
        parcel.writeString(updateContent)
        parcel.writeString(updateUrl)
        parcel.writeInt(if (forceUpdate) 1 else 0)
        parcel.writeInt(if (isGpLink) 1 else 0)
        parcel.writeString(okText)
        parcel.writeString(cancelText)
        parcel.writeInt(if (forceApplyToVip) 1 else 0)
        parcel.writeInt(versioncode)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateVersionBean> {
        override fun createFromParcel(parcel: Parcel): UpdateVersionBean {
            // Reads the fields in exactly the order writeToParcel wrote them. Adding, removing or
            // reordering a field on only one side would shift every later value.
            return UpdateVersionBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UpdateVersionBean?> {
            return arrayOfNulls(size)
        }
    }
}
