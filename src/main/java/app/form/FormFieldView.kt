/*
 * Shows one form row, a label above a rounded text field, measured and placed by hand in onMeasure
 * and onLayout. Each row reads and writes its entry in the activity-scoped view model's values by
 * adapter position, so the rows and the enclosing form see the same typed text. bindItem swaps the
 * row's text watcher so a recycled row stays tied to its current position. The hint starts in the
 * inactive color, and the focus listener puts that color back after the adapter has marked the
 * field empty.
 */
package app.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import com.cydetro.ralnerix.R
import app.ui.support.DrawableUtils
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults

internal class FormFieldView(context: Context) : ViewGroup(context) {
    /**
     * Resolved through the hosting activity, so the context must be a ComponentActivity, and every
     * row shares one view model instance with the form.
     */
    private val viewModel: CopyrightFormViewModel by (getContext() as ComponentActivity).viewModels()
    val labelView = ViewFactory.createTextView(this, MATCH_PARENT, WRAP_CONTENT, Builder@ { view: TextView ->
        view.setTextSize(16f)
        view.setTextColor(-0x1) // color.white
    }, 4)
    val editField = ViewFactory.createEditText(WRAP_CONTENT, 4, this, Builder@ { view: EditText ->
        view.setMarginsWithDefaults(top = dpToPx(8), bottom = dpToPx(16))
        view.setPadding(
            dpToPx(16),
            dpToPx(12),
            dpToPx(16),
            dpToPx(12)
        )
        view.gravity = Gravity.CENTER_VERTICAL
        view.setTextSize(12f)
        // Kind 0 puts back the inactive hint color whenever the field gains focus, clearing the
        // error color that the adapter may have set.
        view.onFocusChangeListener = FieldFocusListener(view, 0)
        view.setHintTextColor(view.getColorCompat(R.color.white_inactive_alpha))
        DrawableUtils.applyBackground(
            view,
            fillColor = view.getColorCompat(R.color.password_button_healGradientEnd),
            cornerRadius = dpToPxFloat(10),
            strokeWidth = dpToPx(0.5)
        )
    })

    /** The watcher of the position last bound, removed when the row is bound again. */
    private var watcher: TextWatcher? = null

    init {
        layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bindItem(
        data: FormField,
        position: Int,
    ) = editField.run {
        labelView.setText(data.labelRes)
        setHint(data.hintRes)
        // Removal must come before setText, since setText fires onTextChanged and an old watcher
        // would copy this position's text into the previous position's slot.
        watcher?.let { removeTextChangedListener(it) }
        setText(viewModel.values[position])
        // The previous bind's watcher is removed above, so a recycled view writes only the slot of
        // the position it now shows.
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                // Every change overwrites the slot, so the view model already holds the current
                // text when the form is submitted.
                viewModel.values[position] = s.toString()
            }
        }.also { watcher = it })
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        val labelMargins = labelView.layoutParams as? MarginLayoutParams
        labelView.layoutWithGravity(
            labelMargins?.leftMargin ?: 0,
            labelMargins?.topMargin ?: 0,
            Gravity.START
        )
        // The field starts below the label's bottom plus its own top margin; for example, a label
        // ending at 22px and a 24px top margin put the field's top at 46px.
        val fieldMargins = editField.layoutParams as? MarginLayoutParams
        editField.layoutWithGravity(
            fieldMargins?.leftMargin ?: 0,
            labelView.bottom + (fieldMargins?.topMargin ?: 0),
            Gravity.START
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        children.forEach { child ->
            measureChildWithMargins(
                child,
                widthMeasureSpec,
                0,
                heightMeasureSpec,
                0
            )
        }
        // The height is the sum of the children's outer heights, which resolveSize then caps or
        // replaces according to the parent's height spec.
        val height = children.sumOf { it.getOuterHeight() }
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(height, heightMeasureSpec)
        )
    }

    companion object
}
