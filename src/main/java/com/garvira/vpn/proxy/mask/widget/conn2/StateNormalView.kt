package com.garvira.vpn.proxy.mask.widget.conn2

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The idle connect button of ConnStateView.
 */
class StateNormalView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
