/*
 * Gson model whose single country string maps to JSON key "c".
 */
package com.valdetor.lib.entry

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class InfoEntry(
        @Expose @SerializedName("c") var country: String = ""
)
