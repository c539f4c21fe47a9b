package com.garvira.vpn.proxy.mask.widget.conn2

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shown by ConnStateView while a connection is being set up.
 */
class StateConnectingView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
