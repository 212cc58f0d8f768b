package app.ui.support

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.View

// The further view helpers the voice test screens call.

/** This drawable with a touch ripple over it, inside the same rounded corners. */
fun Drawable.rippleBackground(context: Context, radius: Float): RippleDrawable =
    DrawableUtils.createRipple(this, context, radius)

/** A rounded fill without a stroke. */
fun View.setupRoundedBackground(cornerRadius: Float, backgroundColor: Int) =
    setRoundedBackground(cornerRadius, backgroundColor, 0, Color.TRANSPARENT)
