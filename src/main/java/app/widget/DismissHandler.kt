/*
 * Reacts to a dialog closing in one of three ways: finishing the hosting activity with RESULT_OK,
 * showing a rating prompt, or clearing a HomeLayout's generateResult on the main thread.
 */
package app.widget

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.media.setValueOnMainThread
import app.rating.RatingPrompt
import app.ui.tag.HomeLayout

// The type selects what happens on dismiss and how the target is read.
class DismissHandler(private val context: Any, private val type: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (type) {
            // If the context is not an Activity, this branch does nothing.
            0 -> ((context as Context) as? Activity)?.run {
                setResult(Activity.RESULT_OK)
                finish()
            }
            // Type 1 needs a Context. Any type other than 0 or 1 needs a HomeLayout, or the cast
            // in the next branch throws.
            1 -> RatingPrompt.show(context as Context, "rate_entry_function")
            else -> setValueOnMainThread((context as HomeLayout).viewModel.generateResult, null)
        }
    }
}
