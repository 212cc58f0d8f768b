/*
 * Gives an ImageView a 4 dp top margin, leaves the other margins at the helper's defaults and
 * shows the image_5 drawable.
 */
package app.export.format

import android.widget.ImageView
import com.cydetro.ralnerix.R
import app.ui.support.dpToPx
import app.ui.support.setMarginsWithDefaults

internal val imageViewSetup: (ImageView) -> Unit = { imageView ->
    imageView.setMarginsWithDefaults(top = dpToPx(4))
    imageView.setImageResource(R.drawable.image_5)
}
