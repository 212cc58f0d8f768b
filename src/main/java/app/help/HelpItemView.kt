/*
 * Lays out one help card: a white title with a hidden detail text stacked below it, inside a
 * padded, rounded background. onMeasure measures both children against the parent's specs and adds
 * their outer heights to the vertical padding. onLayout puts the title at the top-left padding
 * corner and the detail under the title's bottom, shifted down by the detail's top margin. The
 * LayoutTransition animates the detail's visibility changes, which the adapter toggles on click.
 */
package app.help

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.ui.support.createShapeBackground
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView
import com.cydetro.ralnerix.R

class HelpItemView(context: Context) : ViewGroup(context) {
	val title = textView(LayoutParams.MATCH_PARENT) {
		textSize = 14f
		setTextColor(Color.WHITE)
	}

	val detail = textView(LayoutParams.MATCH_PARENT) {
		// This top margin is read back in onLayout to set the gap between the title and the
		// detail.
		setMarginsWithDefaults(top = 12.dpToPx())
		visibility = GONE
		textSize = 12f
		setTextColor(getColorCompat(R.color.secondary_color))
	}

	init {
		layoutParams = ViewGroup.MarginLayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
		)
		setPadding(16.dpToPx(), 12.dpToPx(), 16.dpToPx(), 12.dpToPx())
		layoutTransition = LayoutTransition()
		createShapeBackground(
			cornerRadius = 12.dpToPxFloat(),
			color = getColorCompat(R.color.item_background_color)
		)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// measureChildWithMargins already subtracts this view's padding and the child's margins,
		// so nothing else is passed as used space.
		measureChildWithMargins(title, widthMeasureSpec, 0, heightMeasureSpec, 0)
		measureChildWithMargins(detail, widthMeasureSpec, 0, heightMeasureSpec, 0)
		val titleHeight = title.getOuterHeight()
		val detailHeight = detail.getOuterHeight()
		val desiredHeight = paddingTop + titleHeight + detailHeight + paddingBottom
		setMeasuredDimension(widthMeasureSpec, View.resolveSize(desiredHeight, heightMeasureSpec))
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		val startX = paddingLeft
		val startY = paddingTop
		title.layoutAtStart(startX, startY)
		detail.layoutWithGravity(
			left = startX,
			top = title.bottom + ((detail.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
				?: 0),
			gravity = Gravity.START
		)
	}
}
