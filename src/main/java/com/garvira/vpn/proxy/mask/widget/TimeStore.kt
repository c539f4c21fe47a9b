/*
 * Process-wide start and end times, both zero until some code assigns them.
 */
package com.garvira.vpn.proxy.mask.widget

class TimeStore {
    companion object {
        var startTime: Long = 0
        var endTime: Long = 0
    }
}
