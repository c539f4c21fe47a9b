/*
 * The discon_dialog event, a plain Event sent with no added parameters.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

class DisconnectDialogEvent : Event("discon_dialog")
