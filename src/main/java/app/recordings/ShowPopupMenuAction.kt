/*
 * Click handler that opens a popup menu anchored at the end edge of an image view for the row's
 * current record. Item clicks go to a listener that is given that record, the activity's lifecycle
 * scope and the anchor.
 */
package app.recordings

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.media.RecordMenuClickListener
import com.cydetro.ralnerix.R

class ShowPopupMenuAction(
    private val context: Context,
    private val anchorView: ImageView,
    private val owner: SongItemView
) : (View) -> Unit {
    override fun invoke(view: View) {
        // The cast throws ClassCastException unless the context is a ComponentActivity.
        val lifecycleScope = (context as ComponentActivity).lifecycleScope
        // When the row has no record, no menu is shown.
        owner.item?.let { songRecord ->
            val menu = PopupMenu(anchorView.context, anchorView, Gravity.END)
            menu.menuInflater.inflate(R.menu.menu_item_act, menu.menu)
            menu.setOnMenuItemClickListener(
                RecordMenuClickListener(
                    songRecord,
                    lifecycleScope,
                    anchorView
                )
            )
            menu.show()
        }
    }
}
