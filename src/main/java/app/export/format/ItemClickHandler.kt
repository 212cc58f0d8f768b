/*
 * Returns a click handler that selects the given format in the layout's selector.
 */
package app.export.format

import android.view.View

internal fun ItemClickHandler(layout: ExportFormatLayout, item: ExportFormatLayout.Format): (View) -> Unit = {
    layout.selector.select(item)
}
