/*
 * Empty BackgroundListener that BackHandler puts in its listener list when it is built.
 */
package com.garvira.vpn.proxy.mask

class DefaultBackgroundListener : BackgroundListener {

}
