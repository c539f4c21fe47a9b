/*
 * Shortcuts on View: visible() shows a view, and gone() hides it without keeping its layout space.
 */
package com.garvira.commonlibrary

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
