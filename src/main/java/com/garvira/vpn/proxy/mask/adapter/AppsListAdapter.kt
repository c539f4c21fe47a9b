/*
 * Shows a list of AppInfo records as rows that hold each app's name, its icon and a switch set
 * from its pinned flag. It plugs into HeaderFooterAdapter through two overrides:
 * createItemViewHolder inflates layout_apps_list_item into an AppListHolder, and bindItemView
 * fills that holder from one record.
 */
package com.garvira.vpn.proxy.mask.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.db.pojo.AppInfo

class AppsListAdapter(mContext: Context) :
        HeaderFooterAdapter<AppInfo>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_apps_list_item, parent, false)
        return AppListHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun bindItemView(holder: RecyclerView.ViewHolder?, position: Int, data: AppInfo) {
        // The cast throws if the holder is null or is not an AppListHolder, so item rows must come
        // from createItemViewHolder.
        val holder: AppListHolder = holder as AppListHolder
        holder.nameView.text = data.appName
        holder.iconView.setImageDrawable(data.icon)
        // The switch shows the stored pinned value on every rebind, so a recycled row never
        // keeps the previous app's state.
        holder.switchView.isChecked = data.pinned
    }

    /**
     * Looks up its child views once, when the row is created, so each rebind only sets values on
     * them.
     */
    inner class AppListHolder(itemView: View) :
            HeaderViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.item_app_name)
        val iconView: ImageView = itemView.findViewById(R.id.item_app_icon)
        private val layout: RelativeLayout = itemView.findViewById(R.id.root)
        val switchView: SwitchCompat = itemView.findViewById(R.id.item_switch)

    }
}
