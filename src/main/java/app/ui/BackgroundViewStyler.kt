/*
 * A shared view initializer that fills any view with the component_on_surface color resource.
 */
package app.ui

import android.view.View
import app.ui.support.getColorCompat
import com.cydetro.ralnerix.R

object BackgroundViewStyler : (View) -> Unit {
    override fun invoke(view: View) {
        view.setBackgroundColor(view.getColorCompat(R.color.component_on_surface))
    }
}
