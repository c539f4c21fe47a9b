/*
 * Header row for an app list, with a main switch, a title and a popup menu. Each constructor
 * inflates the same header layout into this view and installs a click handler. Tapping anywhere on
 * the header builds a fresh PopupMenu from the excluded_apps menu, anchored to the line view. Item
 * clicks go to the listener set through setOnMenuClickListener.
 */
package com.garvira.vpn.proxy.mask.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.R

class ApplistHeader : RelativeLayout {

    var mListener: PopupMenu.OnMenuItemClickListener? = null
    /**
     * Assigned only on the first header tap. Because it is lateinit, reading it earlier throws.
     */
    lateinit var popupMenu: PopupMenu

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_app_header, this, true)
        setupPopupMenu()
    }

    /**
     * 设置总开关状态
     *
     * @param isChecked 开/关
     */
    fun setMainSwitchChecked(isChecked: Boolean) {
        val mSwitch = findViewById<SwitchCompat>(R.id.main_switch)
        mSwitch.isChecked = isChecked
    }

    /**
     * 设置Menu的点击监听
     *
     * @param listener 监听函数
     */
    fun setOnMenuClickListener(listener: PopupMenu.OnMenuItemClickListener) {
        mListener = listener
    }

    /**
     * 初始化Menu，点击时以布局中的line为锚点弹出
     */
    private fun setupPopupMenu() {
        setOnClickListener {
            val menuHost = findViewById<View>(R.id.line)
            popupMenu = PopupMenu(context, menuHost)
            popupMenu.menuInflater.inflate(R.menu.excluded_apps, popupMenu.menu)
            popupMenu.show()
            // The listener is read at tap time, so setting it after construction still takes
            // effect. With none set, no listener is attached to the menu.
            if (mListener != null) popupMenu.setOnMenuItemClickListener(mListener)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_app_header, this, true)
        setupPopupMenu()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_app_header, this, true)
        setupPopupMenu()
    }

    fun setTitle(@StringRes title: Int) {
        val tv = findViewById<TextView>(R.id.all_apps)
        tv.text = AppContext.getStringResource(title)
    }
}
