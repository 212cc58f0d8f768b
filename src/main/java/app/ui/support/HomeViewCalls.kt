package app.ui.support

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.recyclerview.widget.RecyclerView

// View-first and receiver forms of the view helpers, as the home page and the song search call them.

/** A rounded fill with a thin stroke, e.g. the home prompt's pill. */
fun applyGradient(view: View, radius: Float, fillColor: Int, strokeWidth: Int, strokeColor: Int) {
    // A fill of one colour with a stroke; the name does not mean a gradient is drawn.
    view.background = roundedDrawable(radius, fillColor, strokeWidth, strokeColor)
}

/** A rounded background filled with a left-to-right gradient of the colours. */
fun applyGradientOnLayout(view: View, radius: Float, colors: IntArray) =
    DrawableUtils.applyGradientBackground(view, radius, colors)

/**
 * Both the colours and the positions are read from array resources.
 */
fun setGradientTextColors(view: TextView, @ArrayRes colorsRes: Int, @ArrayRes positionsRes: Int) =
    view.setGradientFromResources(colorsRes, positionsRes)

/**
 * The view-first form of TextView.setFontWeight.
 */
fun setFontWeight(view: TextView, weight: Int) = view.setFontWeight(weight)

/**
 * The view-first form of the EditText extension.
 */
fun showKeyboardForEditText(editText: EditText) = editText.showKeyboardForEditText()

/** A list filling the width and the height its parent gives it. */
fun ViewGroup.addRecyclerView(init: RecyclerView.() -> Unit): RecyclerView =
    recyclerView(MATCH_PARENT, MATCH_PARENT, init = init)

/** Makes the icon take its imageTintList colour whole (SRC_IN). */
fun ImageView.applyTint() {
    // SRC_IN keeps only the icon's alpha and paints it in the tint colour, so the icon's own
    // colours are lost.
    imageTintMode = PorterDuff.Mode.SRC_IN
}

/**
 * The stroke colour is left as transparent, so strokeW draws no visible outline.
 */
fun View.applyBackground(cornerRadius: Float, strokeW: Int, fillColor: Int) =
    DrawableUtils.applyBackground(this, fillColor, cornerRadius, strokeW)

/** A rounded outline: the fill (null for none) and a stroke of the given width and colour. */
fun View.setStrokedBackground(radius: Float, fillColor: Int?, strokeWidth: Int, strokeColor: Int) {
    // Unlike setRoundedBackground, this accepts a null fill, which leaves the inside clear.
    background = roundedDrawable(radius, fillColor, strokeWidth, strokeColor)
}

/** Places the view at [y]; by default centred across its parent. */
fun layoutWithGravity(view: View, y: Int, gravity: Int = android.view.Gravity.CENTER_HORIZONTAL) =
    view.layoutWithGravity(0, y, gravity)

/**
 * The border colour is transparent, so borderWidth sets a stroke that does not show.
 */
fun View.setRoundedBackground(cornerRadius: Float, backgroundColor: Int, borderWidth: Int) =
    setRoundedBackground(cornerRadius, backgroundColor, borderWidth, android.graphics.Color.TRANSPARENT)

/** A list that hands nested scrolls on (or not), styled by [block]. */
fun ViewGroup.recyclerView(nestedScrollingEnabled: Boolean, block: (RecyclerView) -> Unit): RecyclerView =
    recyclerView(init = block).also { it.isNestedScrollingEnabled = nestedScrollingEnabled }

/** A plain view sized for [parent], added to it only when [attachToParent]. */
fun view(width: Int, height: Int, parent: ViewGroup, attachToParent: Boolean, init: View.() -> Unit): View =
    view(width, height, parent, init, attachToParent)
