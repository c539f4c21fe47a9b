/*
 * Its enabled argument is not declared as a property, so instances keep nothing.
 */
package com.garvira.vpn.proxy.mask.event

class ToggleEvent(enabled: Boolean) {

}
