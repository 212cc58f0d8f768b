package app.ui.support

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView

// The further DrawableUtils forms the separation, player and export views call.

/** The theme's borderless ripple behind an icon button. */
fun DrawableUtils.applyClickEffect(view: View) = applyRipple(view)

/** The compiled default-argument form with the fill before the stroke; null colours leave them off. */
fun DrawableUtils.setRoundBackground(radius: Float, strokeWidth: Int, defaultsMask: Int, view: View, fillColor: Int?, strokeColor: Int?) =
    applyRoundedBackground(radius, strokeWidth, view, strokeColor, fillColor)

/** [content] with a touch ripple over it, kept inside the same rounded corners. */
fun DrawableUtils.createRipple(content: Drawable, context: Context, radius: Float): RippleDrawable =
    RippleDrawable(ColorStateList.valueOf(Color.argb(0x33, 0xFF, 0xFF, 0xFF)), content, roundedDrawable(radius, Color.WHITE))

/** [selected] while the view is selected, [normal] otherwise. */
fun DrawableUtils.selectorOf(view: View, selected: Drawable, normal: Drawable): StateListDrawable =
    createStateList(view, normal, selected)

fun DrawableUtils.createStateList(view: View, normal: Drawable, selected: Drawable): StateListDrawable =
    StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_selected), selected)
        addState(intArrayOf(), normal)
    }

/** [drawable] drawn [inset] px inside the view's left and right edges. */
fun DrawableUtils.applyInset(drawable: Drawable, context: Context, inset: Float): InsetDrawable =
    InsetDrawable(drawable, inset.toInt(), 0, inset.toInt(), 0)

/** An icon button's touch feedback: the theme's borderless ripple behind the image. */
fun ImageView.fillDrawable() = DrawableUtils.applyRipple(this)
