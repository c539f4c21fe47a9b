/*
 * Extension properties that find this layout's app list and progress bar by id each time they are
 * read.
 */
package kotlinx.android.synthetic.main.activity_app_use_vpn

import android.app.Activity
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.garvira.vpn.proxy.mask.R

val Activity.applist: RecyclerView get() = findViewById(R.id.applist)
val Activity.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
