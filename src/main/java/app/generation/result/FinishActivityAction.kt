/*
 * Click handler that finishes the activity behind its context; that context must be a
 * ComponentActivity, or the cast throws.
 */
package app.generation.result

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity

class FinishActivityAction(
    private val context: Context,
) : (View) -> Unit {

    override fun invoke(v: View) {
        (context as ComponentActivity).finish()
    }
}
