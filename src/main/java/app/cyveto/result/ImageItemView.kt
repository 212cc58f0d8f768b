/*
 * Lays out one grid cell as a rounded image with a bold percentage label beneath it. The cell's
 * width comes from the image alone and its height from the image plus the label, each including
 * margins. onLayout stacks the label directly under the image's bottom edge.
 */
package app.cyveto.result

import com.cydetro.ralnerix.R
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.support.applyCornerRadius
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.shapeableImageView
import app.ui.support.textView

class ImageItemView(context: Context) : ViewGroup(context) {

    companion object {

        /**
         * Computed once and shared by all cells; the image uses this size in both directions.
         */
        private val IMAGE_SIZE = dpToPx(112)
    }

    val imageView = shapeableImageView(IMAGE_SIZE, IMAGE_SIZE) {
        setMarginsWithDefaults(top = dpToPx(16))
        scaleType = ImageView.ScaleType.CENTER_CROP
        // A 56dp radius is half of the 112dp side, so the square image is drawn as a circle.
        applyCornerRadius(dpToPxFloat(56))
    }

    val percentText = textView {
        setMarginsWithDefaults(top = dpToPx(12))
        setTextColor(getColorCompat(R.color.color_black))
        textSize = 32f
        setFontWeight(700)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        imageView.layoutWithGravity(top = imageView.marginTop)
        percentText.layoutWithGravity(top = imageView.bottom + percentText.marginTop)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The 112dp image with its 16dp top margin gives 128dp of height before the label's outer
        // height is added.
        setMeasuredDimension(
            View.resolveSize(imageView.getOuterWidth(), widthMeasureSpec),
            View.resolveSize(
                imageView.getOuterHeight() + percentText.getOuterHeight(),
                heightMeasureSpec
            ),
        )
    }
}
