/*
 * Callback contract reporting success or an ErrorCode from a VPN operation.
 */
package com.valdetor.lib.vpn.ss

import com.valdetor.lib.vpn.ss.vpn.ErrorCode

interface VpnCallback {
    fun onSuccess()
    fun onError(error: ErrorCode)
}
