/*
 * Lists the server regions from the current protocol's config and hands the tapped region to other
 * screens through EventBus. The config listener is registered in onCreate and removed in
 * onDestroy. A fetch starts on every onResume, and each loaded config reaches the adapter through
 * onConfigLoaded. A tap posts an ItemClickEvent and closes the screen.
 */
package com.garvira.vpn.proxy.mask.activities

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.garvira.commonlibrary.util.Logger
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.server.RegionEntry
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.BaseActivity
import com.garvira.vpn.proxy.mask.adapter.ServerRecyclerAdapter
import com.garvira.vpn.proxy.mask.bean.ItemClickEvent
import com.garvira.vpn.proxy.mask.config.ServerConfigManager
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import kotlinx.android.synthetic.main.activity_list_server.*
import org.greenrobot.eventbus.EventBus

class TempListConnActivity : BaseActivity(), ServerRecyclerAdapter.OnServerClickListener {

    private val logTag = "TempListConnActivity"
    private val layoutManager = LinearLayoutManager(this)
    /**
     * Null until onCreate creates it, which is why the config listener reaches it with a safe
     * call. Only this class can replace it.
     */
    var adapter: ServerRecyclerAdapter? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_server)

        // configListener is declared further down, but property initializers run at construction,
        // before onCreate, so it is already set here.
        ServerConfigManager.addListener(configListener)

        list_view.layoutManager = layoutManager

        adapter = ServerRecyclerAdapter()
        adapter!!.listener = this
        list_view.setAdapter(adapter)
    }

    override fun onServerClick(region: RegionEntry) {
        // Sends the region together with its first server, so it expects the region to hold at
        // least one server.
        EventBus.getDefault().post(ItemClickEvent(region, region.servers[0]))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        ServerConfigManager.removeListener(configListener)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground with the protocol stored at that moment, so the
        // list follows a protocol changed on another screen.
        ServerConfigManager.fetchServerConfig(VpnProtocolPrefs.getProtocol(), false, false)
    }

    fun applyConfig(config: ServerConfigEntry?) {
    }


    private val configListener = object : ServerConfigManager.ConfigListener {
        override fun onFetchStarted(protocolType: Int) {
            Logger.debug(logTag, "onStartFetch() called with: protocolType = [$protocolType]")
        }

        override fun onConfigLoaded(protocolType: Int, config: ServerConfigEntry?) {
            applyConfig(config)

            // Replaces the list contents with the normal regions of the loaded config; a failed
            // fetch (null) keeps the list.
            config?.normalRegionEntry?.let { adapter?.setItems(it) }
            Logger.debug(logTag, "onConfigFetched() called with: protocolType = [$protocolType], config = [$config]")
        }
    }
}
