/*
 * Abstract dialog base type that the generation-status observer extends and dismisses.
 */
package app.generation.result

import android.content.Context
import app.ui.DismissCallbackDialog

abstract class BaseGeneratingLayout(context: Context) : DismissCallbackDialog(context) {

    companion object {
        const val ZERO = 0
    }
}
