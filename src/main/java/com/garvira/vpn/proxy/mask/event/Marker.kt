/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.garvira.vpn.proxy.mask.event

class Marker {

}
