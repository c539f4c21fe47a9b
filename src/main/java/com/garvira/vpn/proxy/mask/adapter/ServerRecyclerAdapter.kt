/*
 * Lists RegionEntry items in a RecyclerView using the server group row layout, showing each
 * region's flag and name. A check mark appears on the region that matches selected. setItems
 * replaces the list and redraws every row, and tapping a row passes its region to the optional
 * listener.
 */
package com.garvira.vpn.proxy.mask.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.base.BaseApplication
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.utils.FlagDrawables

class ServerRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setItems stores the list by reference, and both getItemCount and onBindViewHolder assert
     * that it is non-null.
     */
    private var items: List<RegionEntry>? = ArrayList()
    var listener: OnServerClickListener? = null
    private var selected: RegionEntry? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_server_group, parent, false)
        return ServerHolder(view)
    }

    fun setItems(list: List<RegionEntry>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val region = items!![position]
        // The region is captured when the row is bound, but listener is read when the row is
        // tapped, so setting listener after binding still takes effect.
        holder.itemView.setOnClickListener {
            if (listener == null) return@setOnClickListener
            listener?.onServerClick(region)
        }
        holder as ServerHolder
        holder.flagView.setImageDrawable(FlagDrawables.getFlagDrawable(BaseApplication.getInstance(), region.country))
        holder.regionView.text = region.regionName
        // The check mark compares regions by regionId, not by object identity, so a different
        // RegionEntry with the same id still shows as selected.
        holder.checkView.visibility = if (region.regionId == selected?.regionId) View.VISIBLE else View.GONE
    }


    inner class ServerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flagView = view.findViewById<ImageView>(R.id.iv_country_flag)
        val regionView = view.findViewById<TextView>(R.id.tv_region)
        val checkView = view.findViewById<ImageView>(R.id.ic_connected)
    }

    interface OnServerClickListener {
        fun onServerClick(server: RegionEntry)
    }
}
