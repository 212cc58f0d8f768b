/*
 * Handles a view click by calling onBackPressed on the context if it is an Activity, and does
 * nothing otherwise.
 */
package app.widget

import android.app.Activity
import android.content.Context
import android.view.View

class BackPressClickListener(private val context: Context) : Function1<View, Unit> {
    override fun invoke(view: View) {
        (context as? Activity)?.onBackPressed()
    }
}
