/*
 * Click callback that hands the handler both its target object and the clicked view.
 */
package com.garvira.vpn.proxy.mask.view

import android.view.View

fun interface ActionListener<T> { fun onClick(target: T, view: View) }
