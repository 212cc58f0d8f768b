package app.ui.support

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

// The view helpers in the forms the more page's screens (about, help, ticket, form, rating,
// voice upload) call them.

/** A debounced click handler, as the about panel's entry area takes it. */
fun View.onClick(action: (View) -> Unit) = setOnDebouncedClickListener(action)

/** A rounded card background of one colour. */
fun View.createShapeBackground(cornerRadius: Float, color: Int) = setRoundedBackground(cornerRadius, color)

/**
 * Does nothing when the input method service is not available.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

/** A plain view of the given size; [applyLayoutParams] adds it to this group as well. */
fun ViewGroup.createView(width: Int, height: Int, init: View.() -> Unit = {}, applyLayoutParams: Boolean = true): View =
    ViewFactory.createView(width, height, this, applyLayoutParams, init)

/** A rounded outline of [width] in [color], filled with [fillColor] (none when null). */
fun View.applyBorder(radius: Float, width: Int, defaultsMask: Int, color: Int, fillColor: Int?) =
    DrawableUtils.applyBackground(radius, width, defaultsMask, this, color, fillColor)

/**
 * A null fill leaves the inside clear behind the text.
 */
fun TextView.applyTextBorder(radius: Float, fillColor: Int?, borderWidth: Int, borderColor: Int) =
    setStrokedBackground(radius, fillColor, borderWidth, borderColor)

/** The pressed-state ripple of a tappable view. */
fun View.applyTouchFeedback() = applyRipple()

/** A full-width single text field of [height], added to [parent]. */
fun createInput(parent: ViewGroup, height: Int, init: EditText.() -> Unit): AppCompatEditText =
    ViewFactory.editText(parent, height, init)

/** The text's font weight (400 regular, 600 semibold, 700 bold); reads back as 400. */
var TextView.fontWeight: Int
    get() = typeface?.let { if (it.isBold) 700 else 400 } ?: 400
    set(value) = setFontWeight(value)

/**
 * No fill, so only the outline shows.
 */
fun View.setBackgroundBorder(radius: Float, strokeWidth: Int, strokeColor: Int) =
    setStrokedBackground(radius, null, strokeWidth, strokeColor)

/**
 * color is the fill. The stroke colour is transparent, so strokeWidth shows no outline.
 */
fun View.setBackgroundShape(radius: Float, strokeWidth: Int, color: Int) =
    setRoundedBackground(radius, color, strokeWidth)

/** The ticket form's submit button as the last row of its list. */
typealias SubmitButtonAdapter = ViewAdapter
