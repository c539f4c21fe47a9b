/*
 * Extension properties that find the connection mode screen's toolbar, four option rows and four
 * selection icons by view id. Each read calls findViewById again, so nothing is held between
 * reads. They only resolve on an Activity whose current content holds these ids.
 */
package kotlinx.android.synthetic.main.activity_connection_mode

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.garvira.vpn.proxy.mask.R

/**
 * The activity_settings package declares a toolbar property with the same name, so the import
 * decides which one a caller gets.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.autoItem: RelativeLayout get() = findViewById(R.id.autoItem)
val Activity.ikev2Item: RelativeLayout get() = findViewById(R.id.ikev2Item)
val Activity.openVpnItem: RelativeLayout get() = findViewById(R.id.openVpnItem)
val Activity.ssItem: RelativeLayout get() = findViewById(R.id.ssItem)
val Activity.selection1: ImageView get() = findViewById(R.id.selection1)
val Activity.selection2: ImageView get() = findViewById(R.id.selection2)
val Activity.selection3: ImageView get() = findViewById(R.id.selection3)
val Activity.selection4: ImageView get() = findViewById(R.id.selection4)
