/*
 * A click handler that asks the close handler of the hosting HostActivity to close; with any other
 * context it does nothing.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import app.base.HostActivity

class ImageCloseHandler(
    private val imageView: ImageView
) : (View) -> Unit {
    override fun invoke(view: View) {
        (imageView.context as? HostActivity)?.closeHandler()?.close()
    }
}
