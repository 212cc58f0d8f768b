/*
 * An initializer that sets up a RecyclerView as a padded grid for the given adapter: it picks the
 * column count from the screen width, turns off item animations, and lets items draw into the
 * padding.
 */
package app.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.dpToPx

class RecyclerSetup(
    private val adapter: RecyclerView.Adapter<*>
) : (RecyclerView) -> Unit {
    override fun invoke(recyclerView: RecyclerView) {
        recyclerView.setPadding(
            dpToPx(10),
            dpToPx(4),
            dpToPx(10),
            dpToPx(4)
        )
        val displayWidth = recyclerView.resources.displayMetrics.widthPixels
        val horizontalPadding = dpToPx(60)
        val availableWidth = displayWidth - horizontalPadding
        val itemWidth = dpToPx(106)
        // The column count is how many 106 dp cells fit in the screen width minus 60 dp, kept
        // within 3 to 6; for example, a 411 dp screen gives 351 / 106 = 3.
        val spanCount = (availableWidth / itemWidth).coerceAtLeast(3).coerceAtMost(6)
        recyclerView.layoutManager = GridLayoutManager(
            recyclerView.context,
            spanCount
        )
        recyclerView.adapter = adapter
        recyclerView.clipToPadding = false
        recyclerView.clipChildren = false
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(ItemSpacingDecoration())
    }
}
