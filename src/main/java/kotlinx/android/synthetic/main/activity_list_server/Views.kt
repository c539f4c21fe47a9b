/*
 * Adds an Activity property that finds the server list RecyclerView by id on each read.
 */
package kotlinx.android.synthetic.main.activity_list_server

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.garvira.vpn.proxy.mask.R

val Activity.list_view: RecyclerView get() = findViewById(R.id.list_view)
