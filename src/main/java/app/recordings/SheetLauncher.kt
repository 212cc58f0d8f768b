/*
 * Opens modal bottom sheets whose content views implement DismissCallbackDialog. Each call builds
 * a new BottomSheetDialog, wires the content's dismiss callback to close that dialog, sets the
 * sheet behavior and then shows it. Both sheets open fully expanded. They differ in whether the
 * user can drag them down to a peek height.
 */
package app.recordings

import android.content.Context
import app.export.format.ExportFormatLayout
import app.export.format.ExportOptionsLayout
import app.separation.SeparationSelectView
import app.ui.DismissCallbackDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.sheet.BottomSheetUtils

object SheetLauncher {

    fun showExpandedSheet(context: Context) {
        val sheetDialog = BottomSheetDialog(context)

        val sheetView: DismissCallbackDialog = ExportOptionsLayout(context).apply {
            // The content view closes its own sheet through this callback, since it has no direct
            // reference to the dialog.
            setDismissCallback { sheetDialog.dismiss() }
        }

        sheetDialog.setContentView(sheetView)

        sheetDialog.behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, dragging the sheet down hides it instead of stopping at a
            // collapsed state.
            skipCollapsed = true
        }
        sheetDialog.show()
    }

    fun showCollapsedSheet(context: Context) {
        val sheetDialog = BottomSheetDialog(context)

        val sheetView: DismissCallbackDialog = SeparationSelectView(context).apply {
            setDismissCallback { sheetDialog.dismiss() }
        }

        sheetDialog.setContentView(sheetView)

        // The sheet still opens expanded, but because collapsing is allowed, dragging down first
        // stops at the peek height from BottomSheetUtils.
        sheetDialog.behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = false
            peekHeight = BottomSheetUtils.peekHeight(context)
        }
        sheetDialog.show()
    }
}
