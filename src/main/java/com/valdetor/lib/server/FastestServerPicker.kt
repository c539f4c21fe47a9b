/*
 * Folds over a region's servers and keeps the one with the lowest positive pingTime. A null region
 * or an empty list gives null, and a ping of zero or less counts as unmeasured and loses to any
 * measured server.
 */
package com.valdetor.lib.server

object FastestServerPicker {
    fun pick(region: RegionEntry?): ServerProfile? {
        var best: ServerProfile? = null
        for (server in (region?.servers ?: emptyList())) {
            best = choose(server, best)
        }
        return best
    }

    private fun choose(current: ServerProfile, candidate: ServerProfile?): ServerProfile? {
        if (candidate == null) {
            return current
        }
        return when {
            current.pingTime <= 0 -> candidate
            // Pings 80, 50, 50 end on the second 50, because on a tie the later server wins. If
            // every ping is unmeasured, the first server stays.
            current.pingTime <= candidate.pingTime || candidate.pingTime <= 0 -> current
            else -> candidate
        }
    }
}
