/*
 * Gson model for server configuration: an age, an InfoEntry, and normal and VIP region lists under
 * keys "r" and "rv". aliveTime has no @Expose, so Gson skips it when only exposed fields are
 * serialized.
 */
package com.valdetor.lib.entry

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valdetor.lib.server.RegionEntry

data class ServerConfigEntry(
  @Expose @SerializedName("age") val age: Long = 0,
  @Expose @SerializedName("info") val info: InfoEntry = InfoEntry(),
  @Expose @SerializedName("r") val normalRegionEntry: List<RegionEntry> = emptyList(),
  @Expose @SerializedName("rv") val vipRegionEntry: List<RegionEntry> = emptyList(),
  private val aliveTime: Long = System.currentTimeMillis()
)
