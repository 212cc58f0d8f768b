/*
 * Builds the help screen: a back icon button and a centered title along the top edge, with a list
 * of fixed help cards below them shown through ItemAdapter. onMeasure takes the whole given spec
 * as its own size. It measures the list with the label's outer height counted as used height, so
 * the list fits underneath the label. onLayout places the icon and label at the top edge and the
 * list under the label's bottom, offset by the list's left and top margins.
 */
package app.help

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import app.ui.imageButton
import app.ui.subtitle
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.more.help.ticket.TicketActivity

class HelpView(context: Context) : ViewGroup(context) {
	/**
	 * Only the last entry carries an action and icon kind 2, so tapping it opens TicketActivity.
	 * The other entries have no action and expand their description on tap instead.
	 */
	val items = arrayOf(
		HelpItem(R.string.help_faq, R.string.help_faq_del),
		HelpItem(R.string.help_cooperation, R.string.help_cooperation_del),
		HelpItem(R.string.help_update, R.string.help_update_del),
		HelpItem(R.string.help_feed, R.string.help_feed_del),
		HelpItem(R.string.help_ticket, iconKind = 2, onClick = {
			context.startActivity(Intent(context, TicketActivity::class.java))
		})
	).asList()

	val icon = imageButton(R.drawable.baseline_arrow_back_24)

	val label = subtitle(R.string.help)

	val recyclerView = recyclerView {
		setMarginsWithDefaults(
			left = 16.dpToPx(), top = 24.dpToPx(), right = 16.dpToPx()
		)
		adapter = ItemAdapter(items)
		overScrollMode = OVER_SCROLL_NEVER
		addItemDecoration(HelpCardSpacing())
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		measureChild(icon, widthMeasureSpec, heightMeasureSpec)
		measureChild(label, widthMeasureSpec, heightMeasureSpec)
		measureChildWithMargins(
			recyclerView, widthMeasureSpec, 0, heightMeasureSpec, label.getOuterHeight()
		)
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		icon.layoutAtStart(0, 0)
		label.layoutWithGravity(0, 0, Gravity.CENTER_HORIZONTAL)
		recyclerView.layoutWithGravity(
			left = (recyclerView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
			top = label.bottom + ((recyclerView.layoutParams as? MarginLayoutParams)?.topMargin
				?: 0),
			gravity = Gravity.START
		)
	}
}
