/*
 * Turns a view tap into a system back press; the cast throws unless the context is a
 * ComponentActivity.
 */
package app.generation.result

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity

class BackPressClickListener(val context: Context) : (View) -> Unit {
    override fun invoke(it: View) {
        (context as ComponentActivity).onBackPressedDispatcher.onBackPressed()
    }
}
