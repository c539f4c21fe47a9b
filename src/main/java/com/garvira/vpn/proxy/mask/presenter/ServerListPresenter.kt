/*
 * Loads region entries for a server list view and reacts to server config updates. loadServers
 * shows an error dialog when either network check fails; otherwise it reads cached regions on a
 * pool thread and hands them to the view on the main handler. The config listener is active only
 * between registerCallback and unregisterCallback; it passes the normal region list of a loaded
 * config to a ServerPingTask, or gives the view null when the config is null. The dialog's button
 * posts a disconnect event and starts a new config fetch for the saved protocol.
 */
package com.garvira.vpn.proxy.mask.presenter

import android.content.Context
import android.view.View
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.utils.SystemUtils
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.config.ServerConfigManager
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.task.LocalCacheLoader
import com.garvira.vpn.proxy.mask.task.ServerPingTask
import com.garvira.vpn.proxy.mask.main.presenter.ServerListView
import com.garvira.vpn.proxy.mask.utils.ThreadPoolManager
import com.garvira.vpn.proxy.mask.view.ActionListener
import com.garvira.vpn.proxy.mask.view.MessageDialog
import com.garvira.commonlibrary.util.Logger
import org.greenrobot.eventbus.EventBus

class ServerListPresenter(val context: Context, val view: ServerListView) {
    private val tag = "ServerListPresenter"
    private val callback = object : ServerConfigManager.ConfigListener {
        override fun onConfigLoaded(protocolType: Int, config: ServerConfigEntry?) {
            Logger.debug(tag, "onConfigFetched() called with: protocolType = [$protocolType], config = [$config]")
            // A non-null config with a null region list returns without telling the view anything,
            // unlike a null config.
            if (config != null) {
                val remoteRegionEntryList = config.normalRegionEntry
                if (remoteRegionEntryList == null) {
                    return
                }
                // The task receives a new ArrayList copy of the config's regions.
                val list = ArrayList<RegionEntry>()
                list.addAll(remoteRegionEntryList)
                ServerPingTask(context).execute(list)
            } else {
                view.onItemsLoaded(null)
            }
        }

        override fun onFetchStarted(protocolType: Int) {

        }

    }

    fun loadServers() {
        if (!SystemUtils.isNetworkAvailable(context) || !SystemUtils.getNetworkConnected(context)) {
            showErrorDialog()
            return
        }
        // The loader runs through the thread pool, so its result is posted to the main handler
        // before the view is touched.
        ThreadPoolManager.execute(LocalCacheLoader(context) { regionEntries ->
            AppContext.mainHandler.post {
                view.onItemsLoaded(regionEntries)
            }
        })
    }

    fun registerCallback() {
        ServerConfigManager.addListener(callback)
    }

    fun unregisterCallback() {
        ServerConfigManager.removeListener(callback)
    }

    fun showErrorDialog() {
        val builder = MessageDialog.Builder()
        // Declared before the listener so the click handler can cancel it; it is assigned from
        // build() before show(), so it is set by the time a click arrives.
        var messageDialog: MessageDialog? = null
        builder.setTitle(AppContext.getStringResource(R.string.cannot_refresh_server_list))
        builder.setDescription(AppContext.getStringResource(R.string.ensure_connected_to_internet))
        builder.setPositiveText(AppContext.getStringResource(R.string.alert_approve))
        builder.setPositiveListener(object : ActionListener<MessageDialog> {
            override fun onClick(dialog: MessageDialog, view: View) {
                disconnectAndRefresh()
                messageDialog!!.cancel()
            }
        })
        messageDialog = builder.build(context)
        messageDialog.show()
    }

    fun disconnectAndRefresh() {
        EventBus.getDefault().post("disconnect_to_refresh")
        // Uses the protocol stored in VpnProtocolPrefs, the same source that
        // ServerApiManager.requestServerData reads for its default protocol.
        ServerConfigManager.fetchServerConfig(VpnProtocolPrefs.getProtocol(), true, true, true)
    }
}
