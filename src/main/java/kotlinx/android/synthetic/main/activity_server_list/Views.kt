/*
 * Extension properties for the server list screen: the swipe-refresh container, toolbar,
 * expandable list and refresh icon. Each one is looked up through findViewById every time it is
 * read, so no view is kept between reads.
 */
package kotlinx.android.synthetic.main.activity_server_list

import android.app.Activity
import android.widget.ExpandableListView
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garvira.vpn.proxy.mask.R

val Activity.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val Activity.server_list_toolbar: Toolbar get() = findViewById(R.id.server_list_toolbar)
val Activity.expandListView: ExpandableListView get() = findViewById(R.id.expandListView)
val Activity.refresh_img: ImageView get() = findViewById(R.id.refresh_img)
