package feedback

import androidx.core.view.children
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import app.ui.support.DrawableUtils
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R

internal class FieldView : ViewGroup {

    /**
     * Shared with TicketView through the activity's view model store, so both read and write the
     * same values list.
     */
    private val viewModel: TicketViewModel by (getContext() as ComponentActivity).viewModels()

    val titleView = ViewFactory.textView(
        this, -1, -2, TextViewStyle, 4
    )
    val inputView = ViewFactory.editText(
        -2, 4, this, EditTextStyle
    )

    /** The watcher of the position last bound, removed when the card is bound again. */
    private var watcher: TextWatcher? = null

    constructor(context: Context) : super(context) {
        setLayoutParams(ViewGroup.MarginLayoutParams(-1, -2))
    }

    /**
     * position must be a valid index into viewModel.values, which is read here and written on each
     * keystroke.
     */
    fun bind(field: TicketField, position: Int) {
        titleView.setText(field.titleRes)

        inputView.let { view ->
            view.setHint(field.hintRes)
            watcher?.let { view.removeTextChangedListener(it) }
            // Restores the stored entry so a recycled card shows this position's text, not the
            // text of the field it last held.
            view.setText(viewModel.values[position])
            // The previous bind's watcher is removed above, so a recycled card writes only the
            // entry of the position it now shows.
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
                override fun afterTextChanged(editable: Editable?) {}

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                    // Every keystroke overwrites the whole entry; a null sequence is stored as the
                    // text "null".
                    viewModel
                        .values[position] = charSequence.toString()
                }
            }.also { watcher = it })
        }
    }

    /**
     * Layouts the FieldView.
     *
     * @param changed True if the view's dimensions have changed.
     * @param left The X coordinate of the upper-left corner of the view.
     * @param top The Y coordinate of the upper-left corner of the view.
     * @param right The X coordinate of the lower-right corner of the view.
     * @param bottom The Y coordinate of the lower-right corner of the view.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val titleLeft = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val titleTop = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        titleView.layoutWithGravity(titleLeft, titleTop, Gravity.START)

        val inputLeft = (inputView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        // The input sits below the title, so the title must be laid out first for getBottom() to
        // be current.
        val inputTop = titleView.getBottom() + ((inputView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        inputView.layoutWithGravity(inputLeft, inputTop, Gravity.START)
    }

    /**
     * Measures all children of the FieldView, then sets the measured dimensions for the view.
     *
     * The width is taken from the parent's spec; the height is the sum of the
     * children's outer heights, resolved against the parent's spec.
     *
     * @param widthMeasureSpec Horizontal space requirements imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements imposed by the parent.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // All children are measured first, because getOuterHeight() below reads their measured
        // sizes.
        for (childView in children) {
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        var totalHeight = 0
        for (childView in children) {
            // Outer height adds the child's vertical margins, e.g. a 20px title with a 24dp top
            // margin contributes 20px plus 24dp.
            totalHeight += childView.getOuterHeight()
        }
        // The raw width spec is passed on unchanged as the measured width.
        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(totalHeight, heightMeasureSpec)
        )
    }

    private object TextViewStyle: Function1<TextView, Unit> {

        override fun invoke(textView: TextView) {
            textView.setMarginsWithDefaults(
                16.dpToPx(),
                24.dpToPx(),
                0,
                0,
                12
            )

            textView.setTextSize(14f)
            textView.setTextColor(Color.WHITE)
        }
    }

    /**
     * The left and right margins of 16dp match the 16dp horizontal padding, keeping the text
     * aligned with the title's 16dp inset.
     */
    private object EditTextStyle: Function1<EditText, Unit> {
        override fun invoke(editText: EditText) {

            editText.setMarginsWithDefaults(
                16.dpToPx(),
                8.dpToPx(),
                16.dpToPx(),
                0,
                8
            )

            editText.setPadding(
                16.dpToPx(),
                12.dpToPx(),
                16.dpToPx(),
                12.dpToPx()
            )

            editText.setTextSize(12f)
            editText.setHintTextColor(
                editText.getColorCompat(
                    R.color.gray_3b
                )
            )

            DrawableUtils.applyStrokeBackground(
                12.dpToPxFloat(),
                0.5.dpToPx(),
                8,
                editText,
                editText.getColorCompat(
                    R.color.charcoal_33
                ),
                null
            )
        }
    }
}
