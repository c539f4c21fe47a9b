/*
 * Feeds an ExpandableListView in which each group is a RegionEntry and each child is one of that
 * region's servers. setRegions replaces the held list and notifies observers, and the framework
 * then asks for counts, groups, children and views by position. Group rows and child rows both
 * show a usage percentage and a latency, each colored by threshold bands. Group 0 is drawn as a
 * favorites entry instead of a region. IDs are positions, so they are not stable across updates.
 */
package com.garvira.vpn.proxy.mask.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.base.BaseApplication
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.utils.FlagDrawables

class RegionExpandableAdapter(private val context: Context) : BaseExpandableListAdapter() {
    /**
     * Filled by setRegions, which copies the incoming elements into this list, so later changes to
     * the caller's list are not seen until setRegions runs again.
     */
    private val regions = ArrayList<RegionEntry>()

    fun setRegions(data: List<RegionEntry>) {
        regions.clear()
        regions.addAll(data)
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Children are looked up among the group's servers, so childPosition must be below
        // getChildrenCount for that group, or the lookup throws.
        return regions[groupPosition].servers[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call and convertView is never reused, so any color that
        // is left unset below stays at the layout's default.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_server_item, parent, false)
        val ivFlag = view.findViewById<ImageView>(R.id.iv_country_flag)
        val tvRegion = view.findViewById<TextView>(R.id.tv_region)
        val ivConnected = view.findViewById<ImageView>(R.id.ic_connected)
        val tvUsage = view.findViewById<TextView>(R.id.tv_usage)
        val tvLatency = view.findViewById<TextView>(R.id.tv_latency)

        val serverProfile = regions[groupPosition].servers[childPosition]

        ivFlag.setImageDrawable(FlagDrawables.getFlagDrawable(BaseApplication.getInstance(), regions[groupPosition].country))
        // Rows are numbered from 1 within a region, so child 0 of a region named Name reads Name
        // 1.
        tvRegion.text = "${regions[groupPosition].regionName} ${childPosition + 1}"

        tvUsage.text = "${serverProfile.usage}%"
        // Usage falls into three bands, 0–49, 50–79 and 80–99, and each band gets its own color;
        // for example, 65 lands in the second band. A usage below 0 or of 100 and above matches no
        // branch and keeps the layout color.
        if (serverProfile.usage in 0..49) {
            tvUsage.setTextColor(Color.parseColor("#1ECB7C"))
        } else if (50 <= serverProfile.usage && serverProfile.usage < 80) {
            tvUsage.setTextColor(Color.parseColor("#FFE033"))
        } else if (80 <= serverProfile.usage && serverProfile.usage < 100) {
            tvUsage.setTextColor(Color.parseColor("#FF0000"))
        }

        // an unknown latency is shown as 1000 ms
        val latency = if (serverProfile.serverLatency.isEmpty()) "1000" else serverProfile.serverLatency
        // toInt throws NumberFormatException if the latency text is not a whole number.
        val delay = latency.toInt()
        // Latency falls into three bands in ms: 0–199, 200–999 and 1000–10000. The 1000 default
        // for an empty value lands in the third band, and a value above 10000 keeps the layout
        // color.
        if (delay in 0..199) {
            tvLatency.setTextColor(Color.parseColor("#1ECB7C"))
        } else if (200 <= delay && delay < 1000) {
            tvLatency.setTextColor(Color.parseColor("#FFE033"))
        } else if (1000 <= delay && delay < 10001) {
            tvLatency.setTextColor(Color.parseColor("#FF0000"))
        }

        tvLatency.text = String.format(context.resources.getString(R.string.tv_ms), latency)
        ivConnected.visibility = if (serverProfile.isSelected) View.VISIBLE else View.GONE
        ivConnected.visibility = View.GONE
        return view
    }


    override fun getChildrenCount(groupPosition: Int): Int {
        return regions[groupPosition].servers.size
    }


    override fun getGroup(groupPosition: Int): Any {
        return regions[groupPosition]
    }

    override fun getGroupCount(): Int {
        return regions.size
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_server_group, parent, false)
        val ivFlag = view.findViewById<ImageView>(R.id.iv_country_flag)
        val tvRegion = view.findViewById<TextView>(R.id.tv_region)
        val ivConnected = view.findViewById<ImageView>(R.id.ic_connected)
        val tvUsage = view.findViewById<TextView>(R.id.tv_usage)
        val tvLatency = view.findViewById<TextView>(R.id.tv_latency)
        val arrow = view.findViewById<ImageView>(R.id.iv_arrow)

        ivConnected.visibility = View.GONE
        val server = regions[groupPosition]
        // The child count goes into the group title, so a region with 3 servers reads Name (3).
        val count = getChildrenCount(groupPosition)

        tvUsage.text = "${server.usage}%"
        if (server.usage in 0..49) {
            tvUsage.setTextColor(Color.parseColor("#1ECB7C"))
        } else if (50 <= server.usage && server.usage < 80) {
            tvUsage.setTextColor(Color.parseColor("#FFE033"))
        } else if (80 <= server.usage && server.usage < 100) {
            tvUsage.setTextColor(Color.parseColor("#FF0000"))
        }

        val latency = if (server.latency.isEmpty()) "1000" else server.latency
        val delay = latency.toInt()
        if (delay in 0..199) {
            tvLatency.setTextColor(Color.parseColor("#1ECB7C"))
        } else if (200 <= delay && delay < 1000) {
            tvLatency.setTextColor(Color.parseColor("#FFE033"))
        } else if (1000 <= delay && delay < 10001) {
            tvLatency.setTextColor(Color.parseColor("#FF0000"))
        }

        tvLatency.text = String.format(context.resources.getString(R.string.tv_ms), latency)

        // Position 0 is drawn as the favorites entry, with its own icon and title, no arrow, and
        // hidden usage and latency, even though those were already set above.
        if (groupPosition == 0) {
            arrow.visibility = View.INVISIBLE
            ivFlag.setImageResource(R.drawable.ic_favorite)
            tvRegion.text = context.resources.getString(R.string.tv_favorite)
            tvLatency.visibility = View.INVISIBLE
            tvUsage.visibility = View.INVISIBLE
        } else {
            arrow.visibility = View.VISIBLE
            ivFlag.setImageDrawable(FlagDrawables.getFlagDrawable(BaseApplication.getInstance(), server.country))
            // Only groups other than the favorites entry get a transparent background; group 0
            // keeps the layout's background.
            view.setBackgroundColor(Color.TRANSPARENT)
            tvRegion.text = server.regionName + " (" + count + ")"
            tvLatency.visibility = View.VISIBLE
            tvUsage.visibility = View.VISIBLE
        }

        if (isExpanded) {
            arrow.setImageResource(R.drawable.ic_expanded)
        } else {
            arrow.setImageResource(R.drawable.ic_collapse)
        }

        return view
    }

    /**
     * IDs are plain positions, which is why hasStableIds reports false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
