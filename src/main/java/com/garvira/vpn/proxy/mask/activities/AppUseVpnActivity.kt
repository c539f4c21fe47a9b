/*
 * Shows the installed apps in a list and lets the user choose which ones are left out of the VPN
 * tunnel, keeping those choices in AppPrefs. onCreate reads the saved bypass keys and asks
 * AppListPresenter for the apps. onAppsLoaded receives them as a map keyed by className, drops
 * saved keys that match no app, and builds the adapter and header. Row taps, the header switch and
 * the filter menu then change the pinned flag in both displayedApps and mApps, update
 * bypassPackages and save it at once. On finish, a Marker event is posted when the bypass keys
 * differ from the ones loaded.
 */
package com.garvira.vpn.proxy.mask.activities

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valdetor.lib.utils.AppPrefs
import com.garvira.commonlibrary.util.Logger
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.activities.base.CompatStatusBarActivity
import com.garvira.vpn.proxy.mask.adapter.AppsListAdapter
import com.garvira.vpn.proxy.mask.adapter.HeaderFooterAdapter
import com.garvira.vpn.proxy.mask.db.pojo.AppInfo
import com.garvira.vpn.proxy.mask.event.Marker
import com.garvira.vpn.proxy.mask.applist.AppListPresenter
import com.garvira.vpn.proxy.mask.applist.AppListView
import com.garvira.vpn.proxy.mask.utils.AppConfig
import com.garvira.vpn.proxy.mask.widget.ApplistHeader
import kotlinx.android.synthetic.main.activity_app_use_vpn.*
import org.greenrobot.eventbus.EventBus

class AppUseVpnActivity : CompatStatusBarActivity(), AppListView, View.OnClickListener,
    HeaderFooterAdapter.OnItemClickListener<AppInfo>,
    PopupMenu.OnMenuItemClickListener {

    private lateinit var applistHeader: ApplistHeader
    private val presenter = AppListPresenter(this)
    private val layoutManager = LinearLayoutManager(this)
    /**
     * This is the same list object handed to the adapter, and the menu filters refill it in place.
     */
    private var displayedApps: ArrayList<AppInfo> = arrayListOf()
    /**
     * Holds the keys of mApps whose apps are left out of the tunnel; those apps have pinned set to
     * false.
     */
    private var bypassPackages: ArrayList<String> = arrayListOf()
    /**
     * Holds a copy of bypassPackages taken after loading, which finish compares against to tell
     * whether anything changed.
     */
    private var originalBypassPackages: ArrayList<String> = arrayListOf()
    lateinit var mApps: LinkedHashMap<String, AppInfo>
    lateinit var mAdapter: AppsListAdapter

    // Stored as "key#packageName" entries separated by ';'
    private fun saveByPassPackages() {
        // For example, keys k1 and k2 with package names p1 and p2 give "k1#p1;k2#p2", and an
        // empty list stores an empty string.
        var byPassPkg = ""
        if (bypassPackages.size > 0) {
            for ((index, pkg) in bypassPackages.withIndex()) {
                if (index == 0) {
                    // Every key must be in mApps here; onAppsLoaded drops keys that are missing, so
                    // the !! holds after loading.
                    byPassPkg = "$pkg#${mApps[pkg]!!.packageName}"
                } else {
                    byPassPkg += ";$pkg#${mApps[pkg]!!.packageName}"
                }
            }
        }
        AppPrefs.getInstance(applicationContext).putString(AppPrefs.bypassPackageKey, byPassPkg)
    }

    /**
     * When the sizes are equal the keys are checked one by one, and one Marker is posted for each
     * key not in the copy. A copy of [k1] with current keys [k2] gives one post, and a copy of []
     * with current keys [k1] differs in size and also gives one post.
     */
    override fun finish() {
        if (bypassPackages.size == originalBypassPackages.size) {
            for (pkg in bypassPackages) {
                Logger.error("stop $pkg")
                if (!originalBypassPackages.contains(pkg)) {
                    EventBus.getDefault().post(Marker());
                }
            }
        } else {
            EventBus.getDefault().post(Marker());
        }
        super.finish()
    }

    /**
     * Only the header reacts here. The switch is flipped, then every displayed app takes the new
     * state: with the switch off each one joins bypassPackages, and with it on each one leaves.
     * Apps hidden by the current filter keep their state.
     */
    override fun onClick(v: View?) {
        when (v) {
            applistHeader -> {
                findViewById<SwitchCompat>(R.id.main_switch).isChecked =
                    !findViewById<SwitchCompat>(R.id.main_switch).isChecked
                for ((index, item) in displayedApps.withIndex()) {
                    item.pinned = findViewById<SwitchCompat>(R.id.main_switch).isChecked
                    mApps[item.className]!!.pinned =
                        findViewById<SwitchCompat>(R.id.main_switch).isChecked
                    mAdapter.setItem(item, index)
                    if (!findViewById<SwitchCompat>(R.id.main_switch).isChecked) {
                        // A key already in the list (an app hidden by the filter when the switch
                        // went on) is not added twice.
                        if (item.className !in bypassPackages) bypassPackages.add(item.className)
                    } else {
                        bypassPackages.remove(item.className)
                    }

                }
                saveByPassPackages()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_use_vpn)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        presenter.attachContext(this)
        var byPassPkg = AppPrefs.getInstance(applicationContext)
            .getString(AppPrefs.bypassPackageKey, "")
        Logger.error("byPassPkg = $byPassPkg")
        // Only the part before '#' is kept, so "k1#p1;k2#p2" gives [k1, k2]. An empty string is
        // skipped, since splitting it would yield one empty key.
        if (byPassPkg.isNotEmpty()) {
            for (pkg in byPassPkg.split(";")) {
                bypassPackages.add(pkg.split("#")[0])
            }

        }
        // mApps is lateinit and set only in onAppsLoaded, so the click handlers must not run before
        // this query delivers apps.
        presenter.loadApps(true, packageManager)
        // With change animations off, a setItem refresh redraws its row without a cross-fade.
        val animator = applist.getItemAnimator()
        (animator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        AppConfig.markShuntFunctionRealized()
    }

    /**
     * Rebuilds displayedApps from mApps in map order and hands it to the adapter. The header title
     * names the active filter.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.showAll -> {
                applistHeader.setTitle(R.string.show_all_apps)
                displayedApps.clear()
                for ((_, app) in mApps) {
                    displayedApps.add(app)
                }
                mAdapter.setItems(displayedApps)
            }
            R.id.showTunnel -> {
                applistHeader.setTitle(R.string.show_tunnel)
                displayedApps.clear()
                for ((_, app) in mApps) {
                    // Only apps with checked set are shown; pinned plays no part in this
                    // filter.
                    if (!app.checked)
                        continue
                    displayedApps.add(app)
                }
                mAdapter.setItems(displayedApps)
            }
        }
        return true
    }

    /**
     * A null map is ignored and leaves the screen as it was.
     */
    override fun onAppsLoaded(apps: LinkedHashMap<String, AppInfo>?) {
        if (apps != null) {
            this.mApps = apps
            // displayedApps is not cleared here, so a second onAppsLoaded call appends every app
            // again.
            for ((_, item) in this.mApps) {
                displayedApps.add(item)
            }
            // Saved keys with no matching app are removed, and matching apps are marked unpinned,
            // so the saved choices override the pinned value the presenter delivered.
            val iterator = bypassPackages.iterator()
            while (iterator.hasNext()) {
                val pkg = iterator.next()
                if (this.mApps[pkg] == null) {
                    iterator.remove()
                } else {
                    this.mApps[pkg]!!.pinned = false
                }
            }
            // The copy is taken after removing stale keys, so dropping a stale key by itself does
            // not make finish post a Marker.
            originalBypassPackages.addAll(bypassPackages)
            progress_bar.visibility = View.GONE
            // The adapter and header are built on the first load only; later loads just hand over
            // the list.
            if (!::mAdapter.isInitialized) {
                applist.setLayoutManager(layoutManager)
                mAdapter = AppsListAdapter(this)
                applistHeader = ApplistHeader(this)
                // The master switch starts on only when no app is bypassed.
                applistHeader.setMainSwitchChecked(bypassPackages.isEmpty())
                applistHeader.setOnMenuClickListener(this)
                // A tap on the master switch is the header's click (the rest of the header opens
                // the menu); onClick flips the switch itself, so the switch's own toggle is undone.
                applistHeader.findViewById<SwitchCompat>(R.id.main_switch).setOnClickListener { (it as SwitchCompat).toggle(); onClick(applistHeader) }
                mAdapter.setItems(displayedApps)
                mAdapter.setHeaderView(applistHeader)
                mAdapter.setOnItemClickListener(this)
                applist.setAdapter(mAdapter)
            } else {
                mAdapter.setItems(displayedApps)
            }
        }
    }

    /**
     * Rows are matched by packageName, so every displayed row with that package flips together,
     * and each adds or removes its own key. The header switch is then on only when nothing is
     * bypassed.
     */
    override fun onItemClick(position: Int, data: AppInfo) {
        data.pinned = !data.pinned
        for ((index, app) in displayedApps.withIndex()) {
            if (app.packageName.equals(data.packageName)) {
                app.pinned = data.pinned
                mApps[app.className]!!.pinned = data.pinned
                mAdapter.setItem(app, index)
                if (!data.pinned) {
                    bypassPackages.add(app.className)
                } else {
                    bypassPackages.remove(app.className)
                }
            }


        }
        applistHeader.setMainSwitchChecked(bypassPackages.size == 0)

        saveByPassPackages()
    }
}
