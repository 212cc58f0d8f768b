/*
 * Builds a support-ticket form: a close icon, a centered header, and a list that shows one input
 * card per TicketField followed by the submit button. The text typed into each card is kept in the
 * activity's TicketViewModel values, at the card's position, and submit reads it back from there.
 * Submitting hides the keyboard, stops at the first empty entry, checks the second entry as an
 * email, then logs the three entries, confirms with a toast and goes back. Measuring must run
 * before layout, because the list's position and height both depend on the icon's size.
 */
package feedback

import app.analytics.EventLogger
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import com.cydetro.common.ToastUtils
import androidx.appcompat.widget.AppCompatTextView
import app.ui.support.DrawableUtils
import app.ui.support.SubmitButtonAdapter
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.hideKeyboard
import app.ui.createImageButton
import app.ui.createSubtitle
import com.cydetro.ralnerix.R

internal class TicketView(
    context: Context
): ViewGroup(context) {

    /**
     * The activity's viewModels() gives the same TicketViewModel that each FieldView writes to, so
     * this view sees the text the cards store; the cast fails if the context is not a
     * ComponentActivity.
     */
    private val viewModel: TicketViewModel by (getContext() as ComponentActivity).viewModels()

    /**
     * The order matters: position 0 is the type, 1 the email and 2 the content, and submit relies
     * on these indexes.
     */
    private val options = arrayOf(
        TicketField(R.string.more_ts_ticket_type, R.string.more_ts_ticket_type_hint),
        TicketField(R.string.more_ts_ticket_email, R.string.more_ts_ticket_email_hint),
        TicketField(R.string.more_ts_ticket_content, R.string.more_ts_ticket_content_hint),
    )

    private val iconView = createImageButton(
        this,
        R.drawable.ic_close,
    )

    val headerView: AppCompatTextView = createSubtitle(
        this,
        R.string.more_menu_support,
    )

    val submitButton = ViewFactory.addTextView(
        -1, 54.dpToPx(), this, { textView: TextView ->
            textView.setMargins(16.dpToPx(), 32.dpToPx(), 16.dpToPx(), 32.dpToPx())
            textView.setText(R.string.coupon_user_btn)
            textView.setTextSize(16f)
            textView.setGravity(Gravity.CENTER)
            textView.setTextColor(textView.getColorCompat(R.color.black_11_7))
            textView.setFontWeight(600)
            run {
                DrawableUtils.applyRoundBackground(
                    26.dpToPxFloat(),
                    0,
                    12,
                    textView,
                    Color.WHITE,
                    null
                )
            }
            // submit lives in the companion object, so this view is passed to it explicitly.
            textView.setOnDebouncedClickListener { submit(this@TicketView) }
        }, false
    )

    val recyclerView = ViewFactory.recyclerView(
        0, 7, this, { recyclerView ->
            recyclerView.run {
                // Field cards come first and the button last, so the button scrolls with the form
                // below the fields.
                val adapter = ConcatAdapter(
                    FieldAdapter(options),
                    SubmitButtonAdapter(submitButton)
                )
                setAdapter(adapter)
                setOverScrollMode(View.OVER_SCROLL_NEVER)
            }
        }, false
    )

    /**
     * Positions the close icon at the top start, the header centered at the top,
     * and the list of fields below the icon.
     *
     * @param changed Indicates if the view's dimensions have changed.
     * @param l The new left position, relative to this view's parent.
     * @param t The new top position, relative to this view's parent.
     * @param r The new right position, relative to this view's parent.
     * @param b The new bottom position, relative to this view's parent.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        this.iconView.layoutAtStart(0, 0)
        this.headerView.layoutWithGravity(0, 0, Gravity.CENTER_HORIZONTAL)
        // The list starts at the icon's bottom, so the icon must be laid out before this call.
        recyclerView.layoutWithGravity(
            (recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            this.iconView.getBottom() + ((recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(this.iconView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(this.headerView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The icon's outer height is counted as used, so the list gets only the height left below
        // it; the icon is measured first so that this height is known.
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, this.iconView.getOuterHeight())
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {

        /**
         * Handles the submission of user ticket.
         * Validates email format and logs the ticket.
         */
        private fun submit(
            ts: TicketView
        ) {
            ts.hideKeyboard()
            val items = ts.viewModel.values

            // The return leaves submit itself, so only the first empty entry is reported, e.g.
            // values "", "", "x" show only the type hint.
            items.forEachIndexed { i, s ->
                if (s.isEmpty()) {
                    // options[i] requires values to have no more entries than options.
                    ToastUtils.showToast(ts, ts.options[i].hintRes)
                    return
                }
            }

            if (items[1].matches(
                Regex("^([\\w.-]+)@[a-zA-Z\\d.-]+\\.[a-zA-Z]{2,}\$")
            )) {
                EventLogger.logEvent("more_ticket_submit", logMsg = items[0] + "#" + items[1] +"#" + items[2])
                // Confirm and close the screen
                Toast.makeText(ts.context, R.string.more_ts_ticket_done, Toast.LENGTH_LONG).show()
                (ts.context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
            } else {
                ToastUtils.showToast(ts, R.string.more_ts_ticket_email_invalid)
            }
        }
    }
}
