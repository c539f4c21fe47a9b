/*
 * Shows regions and their server profiles in an expandable list, lets the user pick one, and
 * reloads the list on a pull or a tap on the refresh image. onCreate builds the presenter,
 * registers its callback, wires the toolbar, refresh controls and list, then asks the presenter to
 * load; the presenter answers through onItemsLoaded, which fills both the local servers list and
 * the adapter. Click handlers read the chosen region from servers by position, so that list has to
 * match what the adapter shows. A choice is posted as an ItemClickEvent on the default EventBus
 * and the activity finishes; when VpnState.state is 7, a confirmation dialog comes first for both
 * choosing and refreshing.
 */
package com.garvira.vpn.proxy.mask.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.server.ServerProfile
import com.valdetor.lib.vpn.VpnState
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.adapter.RegionExpandableAdapter
import com.garvira.vpn.proxy.mask.bean.ItemClickEvent
import com.garvira.vpn.proxy.mask.main.presenter.ServerListView
import com.garvira.vpn.proxy.mask.presenter.ServerListPresenter
import kotlinx.android.synthetic.main.activity_server_list.*
import org.greenrobot.eventbus.EventBus

class ServerListActivity : CompatStatusBarActivity(), ServerListView {

    /**
     * Holds the same regions that were last given to the adapter; group and child clicks index it
     * by group position, so it is replaced together with the adapter's data.
     */
    private val servers = mutableListOf<RegionEntry>()

    private lateinit var mListAdapter: RegionExpandableAdapter

    private lateinit var mPresenter: ServerListPresenter

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.activity_server_list)
        mPresenter = ServerListPresenter(this, this)
        // The callback is registered before loading starts so the result can reach this view, and
        // it is undone in onDestroy.
        mPresenter.registerCallback()
        // setupToolbar also sets up the refresh layout and the list, which initialises the
        // lateinit mListAdapter; this has to happen before onItemsLoaded can run and use the
        // adapter.
        setupToolbar()
        loadServers()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.unregisterCallback()
    }

    override fun onItemsLoaded(results: java.util.ArrayList<RegionEntry>?) {
        // The spinner is stopped before the isFinishing check, so it stops whether or not the
        // result is used.
        swipeRefreshLayout.isRefreshing = false
        if (isFinishing) {
            return
        }
        when {
            // A null or empty result shows the presenter's error dialog and leaves the previous
            // servers and adapter contents in place.
            results == null || results.isEmpty() -> {
                SecureLogger.logDebug("config result: $results  -- ${results?.isEmpty()}")
                mPresenter.showErrorDialog()
            }
            else -> {
                // Clearing and refilling the same list keeps servers aligned with the regions just
                // handed to the adapter.
                servers.clear()
                servers.addAll(results)
                mListAdapter.setRegions(results)
            }
        }
    }

    private fun setupToolbar() {
        server_list_toolbar.setNavigationIcon(R.drawable.ic_return_normal)
        server_list_toolbar.setNavigationOnClickListener {
            swipeRefreshLayout.isRefreshing = false
            finish()
        }
        server_list_toolbar.title = getString(R.string.server_list_label)

        setupRefreshLayout()

        setupListView()
    }

    private fun setupListView() {
        mListAdapter = RegionExpandableAdapter(this)
        expandListView.setGroupIndicator(null)
        expandListView.setAdapter(mListAdapter)

        expandListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Pull-to-refresh is only enabled while the list is scrolled to its very top
                val enable = if (expandListView != null && expandListView.childCount > 0)
                    // For example, position 0 with a first child top of -12 means the list is
                    // partly scrolled, so refresh stays off; a list with no children also turns
                    // refresh off.
                    expandListView.firstVisiblePosition == 0 && expandListView.getChildAt(0).top == 0
                else false
                swipeRefreshLayout.isEnabled = enable
            }
        })

        // A fast-server region works as a direct choice of its first profile instead of expanding,
        // and returning true consumes the click. Any other region returns false, so the list
        // expands it normally. While a refresh runs, a toast is shown instead of a choice.
        expandListView.setOnGroupClickListener { parent, v, groupPosition, id ->
            val region = servers[groupPosition]
            val serverProfile = region.servers[0]
            var handle = false
            if (region.isFastServer) {
                if (swipeRefreshLayout.isRefreshing) {
                    Toast.makeText(this@ServerListActivity, resources.getString(R.string.loading_server_config_msg), Toast.LENGTH_SHORT).show()
                } else {
                    showEntryVpnDialog(mPresenter, region, serverProfile)
                }
                handle = true
            }
            handle
        }

        // A child click is always consumed, and it is refused with a toast while the spinner
        // shows, the same as a group click.
        expandListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            if (swipeRefreshLayout.isRefreshing) {
                Toast.makeText(this@ServerListActivity, resources.getString(R.string.loading_server_config_msg), Toast.LENGTH_SHORT).show()
            }
            else {
                val region = servers[groupPosition]
                val serverProfile = region.servers[childPosition]
                showEntryVpnDialog(mPresenter, region, serverProfile)
            }
            true
        }
    }

    /**
     * The presenter is passed for its context, which the dialog builder and inflater use. Without
     * the dialog, the event is posted and the activity finishes at once; with it, only OK posts
     * and finishes, and cancel leaves the list open.
     */
    private fun showEntryVpnDialog(presenter: ServerListPresenter, region : RegionEntry, serverProfile: ServerProfile) {
        val promptStr = AppContext.getStringResource(R.string.prompt_when_select_a_server)
        // In VPN state 7 the user confirms the selection through a dialog first
        if (VpnState.state == 7L) {
            val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(presenter.context)
            val inflater: LayoutInflater = LayoutInflater.from(presenter.context)
            // The layout is inflated with no parent because AlertDialog.Builder.setView attaches
            // it.
            val dialogView: View = inflater.inflate(R.layout.shut_down_service_layout, null)
            dialogBuilder.setView(dialogView)

            val dialog = dialogBuilder.create()

            val useTV = dialogView.findViewById<View>(R.id.dialog_is_shutdown) as TextView
            val cancelButton = dialogView.findViewById<View>(R.id.dlg_cancel) as TextView
            val okButton = dialogView.findViewById<View>(R.id.dlg_ok) as TextView

            useTV.text = promptStr

            cancelButton.setOnClickListener {
                dialog.dismiss()
            }

            okButton.setOnClickListener {
                dialog.dismiss()
                EventBus.getDefault().post(ItemClickEvent(region, serverProfile))
                finish()
            }
            dialog.show()
        } else {
            EventBus.getDefault().post(ItemClickEvent(region, serverProfile))
            finish()
        }
    }

    private fun setupRefreshLayout() {
        // The spinner starts at offset 0 and settles 30 pixels down, scaling in as it appears.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 30)
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light)

        swipeRefreshLayout.setProgressBackgroundColor(R.color.white)
        // A swipe has already turned the spinner on by the time this listener runs, so every way
        // out of the dialog that does not refresh has to turn it off again. Once
        // disconnectAndRefresh is called, the spinner stays on until onItemsLoaded clears it.
        swipeRefreshLayout.setOnRefreshListener {
            val promptStr = getString(R.string.ser_disconn)
            if (VpnState.state == 7L) {
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(mPresenter.context)
                val inflater: LayoutInflater = LayoutInflater.from(mPresenter.context)
                val dialogView: View = inflater.inflate(R.layout.shut_down_service_layout, null)
                dialogBuilder.setView(dialogView)

                val dialog = dialogBuilder.create()

                val useTV = dialogView.findViewById<View>(R.id.dialog_is_shutdown) as TextView
                val cancelButton = dialogView.findViewById<View>(R.id.dlg_cancel) as TextView
                val okButton = dialogView.findViewById<View>(R.id.dlg_ok) as TextView

                useTV.text = promptStr

                cancelButton.setOnClickListener {
                    dialog.dismiss()
                    swipeRefreshLayout.isRefreshing = false
                }
                // Back or a tap outside cancels the dialog as the cancel button does.
                dialog.setOnCancelListener { swipeRefreshLayout.isRefreshing = false }

                okButton.setOnClickListener {
                    dialog.dismiss()
                    mPresenter.disconnectAndRefresh()
                }
                dialog.show()
            } else {
                mPresenter.disconnectAndRefresh()
            }
        }
        // A tap on the image does not start the spinner by itself, so cancel needs no reset, and
        // each path that refreshes sets isRefreshing to true by hand. That also makes the click
        // handlers refuse choices until the result arrives.
        refresh_img.setOnClickListener {
            val promptStr = getString(R.string.ser_disconn)
            if (VpnState.state == 7L) {
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(mPresenter.context)
                val inflater: LayoutInflater = LayoutInflater.from(mPresenter.context)
                val dialogView: View = inflater.inflate(R.layout.shut_down_service_layout, null)
                dialogBuilder.setView(dialogView)

                val dialog = dialogBuilder.create()

                val useTV = dialogView.findViewById<View>(R.id.dialog_is_shutdown) as TextView
                val cancelButton = dialogView.findViewById<View>(R.id.dlg_cancel) as TextView
                val okButton = dialogView.findViewById<View>(R.id.dlg_ok) as TextView

                useTV.text = promptStr

                cancelButton.setOnClickListener {
                    dialog.dismiss()
                }

                okButton.setOnClickListener {
                    dialog.dismiss()
                    swipeRefreshLayout.isRefreshing = true
                    mPresenter.disconnectAndRefresh()
                }
                dialog.show()
            } else {
                swipeRefreshLayout.isRefreshing = true
                mPresenter.disconnectAndRefresh()
            }
        }
    }

    /**
     * Loading is delegated to the presenter, and the list arrives later through onItemsLoaded.
     */
    private fun loadServers() {
        mPresenter.loadServers()
    }
}
