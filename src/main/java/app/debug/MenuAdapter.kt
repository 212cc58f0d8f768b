/*
 * Shows an array of action items as a list in which each row is either a plain text label or a
 * tappable button row, picked by whether the item has a nonzero iconRes. getItemViewType drives
 * both onCreateViewHolder, which gives button rows a fixed height and shared styling, and
 * onBindViewHolder. When binding a button, it also reads the types of the rows above and below to
 * decide which corners to round. A run of consecutive buttons therefore reads as one card. Tapping
 * a button passes the view's context to that item's onClick.
 */
package app.debug

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.CardViewHolder
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.resolveThemeAttribute
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R

class MenuAdapter(
    private val items: Array<ActionItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes. TYPE_BTN means the item has an icon; every other item is TYPE_TEXT.
     */
    companion object{
        private const val TYPE_TEXT = 0
        private const val TYPE_BTN = 1
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // getOrNull makes positions outside the array, such as -1 or items.size, count as
        // TYPE_TEXT. So the first and last buttons in the list are treated as if text sits beyond
        // them.
        return if ((items.getOrNull(position)?.iconRes ?: 0) != 0){
            TYPE_BTN
        }else {
            TYPE_TEXT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val type = getItemViewType(position)
        if (type == TYPE_TEXT) {
            view as TextView
            view.setText(items[position].textRes)
        } else if (type == TYPE_BTN) {
            // Example: for items [text, btn, btn, text], position 1 sees text above and a button
            // below and gets rounded top corners. Position 2 sees a button above and text below
            // and gets rounded bottom corners.
            val topType = getItemViewType(position -1)
            val bottomType = getItemViewType(position +1)
            val ro = dpToPxFloat(16)
            // Only the outer corners of a run of consecutive buttons are rounded
            val radii : FloatArray
            // cornerRadii holds x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so the first four values shape the top corners.
            when {
                topType == TYPE_TEXT && bottomType == TYPE_BTN -> {
                    radii = floatArrayOf(ro, ro, ro, ro, 0f, 0f, 0f, 0f)
                }
                topType == TYPE_BTN && bottomType == TYPE_TEXT -> {
                    radii = floatArrayOf(0f, 0f, 0f, 0f, ro, ro, ro, ro)
                }
                topType == TYPE_TEXT && bottomType == TYPE_TEXT -> {
                    radii = floatArrayOf(ro, ro, ro, ro, ro, ro, ro, ro)
                }
                else -> {
                    // A button with buttons on both sides keeps all corners square.
                    radii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                }
            }
            val item = items[position]
            view as TextView
            view.setText(item.textRes)
            // Relative drawables put the item's icon at the start and the arrow at the end, and
            // they swap sides in right-to-left layouts.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, R.drawable.ic_arrow_right, 0)

            val foregroundDrawable = GradientDrawable().apply {
                cornerRadii = radii
                setColor(view.getColorCompat(R.color.card_bg))
            }
            val context = view.context
            val foregroundState = ContextCompat.getColorStateList(
                context,
                context.resolveThemeAttribute(android.R.attr.colorControlHighlight),
            )!!
            // The third argument is the ripple mask. It uses the same radii, so the touch
            // highlight stays inside the rounded shape.
            view.background = RippleDrawable(
                foregroundState,
                foregroundDrawable,
                GradientDrawable().apply {
                    cornerRadii = radii
                    setColor(Color.WHITE)
                },
            )
            view.setOnDebouncedClickListener {
                // The item is looked up by the position captured at bind time when the click
                // arrives.
                items[position].onClick(view.context)
            }
        }
    }

    /**
     * Button rows get a fixed 56dp height and TextItemStyler. Text rows wrap their content and use
     * inline styling with no horizontal padding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_BTN) {
            return CardViewHolder(
                ViewFactory.createTextView(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(56),
                    parent,
                    styler = TextItemStyler,
                )
            )
        }
        return CardViewHolder(
            ViewFactory.createTextView(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                parent,
                styler = {
                    setGravity(Gravity.CENTER_VERTICAL)
                    textSize = 16f
                    compoundDrawablePadding = dpToPx(14)
                    setTextColor(Color.WHITE)

                },
            )
        )
    }
}
