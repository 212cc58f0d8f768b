/*
 * Builds a dialog panel where the user types a web link for separation, validates it, and hands it
 * to an activity-scoped view model before opening a sheet. A title, a close icon, a text field and
 * a submit label are created as children and placed by hand. The onMeasure override measures every
 * child with its margins, and onLayout then stacks them from the top, with the submit label pinned
 * to the bottom edge. A text watcher keeps the submit label's overlay state in step with whether
 * the field holds non-blank text.
 */
package app.separation

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import app.recordings.SheetLauncher
import app.ui.DismissCallbackDialog
import app.ui.applyDisabledOverlay
import app.ui.createLabel
import app.ui.support.DrawableUtils
import app.ui.support.applyClickEffect
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import viewutil.ChildViewIterable
import com.cydetro.ralnerix.R

class UrlInputView(context: Context) : DismissCallbackDialog(context) {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * The context must be a ComponentActivity or the cast throws during construction; the model is
     * shared with everything else scoped to that activity.
     */
    private val viewModel: SeparationViewModel by (this.context as ComponentActivity).viewModels()

    private val titleView = ViewFactory.textView(
        parent = this,
        width = ViewGroup.LayoutParams.WRAP_CONTENT,
        height = dpToPx(44)
    ) {
        setFontWeight(600)
        setTextColor(-1)
        setGravity(Gravity.CENTER_VERTICAL)
        setTextSize(16.0f)
        setText(R.string.separation_link_title)
        setMarginsWithDefaults(top = dpToPx(16))
    }

    private val iconView = ViewFactory.imageView(
        parent = this,
        width = dpToPx(44),
        height = dpToPx(44)
    ) {
        setMarginsWithDefaults(top = dpToPx(16))
        setImageResource(R.drawable.ic_watch_close)
        setScaleType(ImageView.ScaleType.CENTER)
        DrawableUtils.applyClickEffect(this)
        setOnDebouncedClickListener { invokeDismissCallback() }
    }

    private val urlInput = ViewFactory.editText(
        parent = this,
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(24), right = dpToPx(16))
        setPadding(dpToPx(16), dpToPx(20), dpToPx(16), dpToPx(20))
        setHint(R.string.separation_link_hint)
        setHintTextColor(getColorCompat(this, R.color.gray_d))
        setTextColor(-1)
        setTextSize(16f)
        DrawableUtils.setRoundedBackground(this, radius = dpToPxFloat(12), color = getColorCompat(this, R.color.black20))
    }

    private val submitButton = createLabel(
        parent = this,
        textResId = R.string.separation_link_next
    ).apply {
        setMarginsWithDefaults(left = dpToPx(16), right = dpToPx(16), bottom = dpToPx(24))
        // Starts with false, matching the empty field; the text watcher updates it from then on.
        applyDisabledOverlay(false)
    }

    init {
        urlInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // For example, typing a single space passes true to isNullOrBlank, so false is passed
            // here, the same as for an empty field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                submitButton.applyDisabledOverlay(!s.isNullOrBlank())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Clicks are debounced, so rapid taps run this check once.
        submitButton.setOnDebouncedClickListener {
            val url = urlInput.text?.toString().orEmpty()
            // Accepts an http or https scheme, a host of letters, digits, dots and hyphens, an
            // optional port, and an optional path or query of the listed characters; anything
            // else, such as a value without a scheme, falls through to the toast.
            val regex = Regex("^(http|https)://[a-zA-Z0-9-.]+(:[a-zA-Z0-9]*)?/?([a-zA-Z0-9-._?,'/\\\\+&%\$#=~])*$")

            if (url.isNotEmpty() && regex.matches(url)) {
                // Both fields are written before the sheet is launched, so they are already set
                // when it opens.
                viewModel.sourceType = 0
                viewModel.link = url
                SheetLauncher.showCollapsedSheet(context)
            } else {
                Toast.makeText(context, R.string.separation_link_invalid, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The title must be laid out before the input, because the input's top is computed from
     * titleView.bottom plus its own 24dp top margin.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The icon sits at the left edge and the title is centred; each is offset from the top
        // only by its own top margin.
        iconView.layoutWithGravity(0, (iconView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, Gravity.START)
        titleView.layoutWithGravity(0, (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, Gravity.CENTER_HORIZONTAL)
        urlInput.layoutWithGravity(
            l = (urlInput.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            t = titleView.bottom + ((urlInput.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            gravity = Gravity.START
        )
        // The submit button sits at the bottom edge of this view
        submitButton.layoutWithGravity(
            l = (submitButton.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            t = bottom - top - submitButton.measuredHeight,
            gravity = Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child gets this view's own specs with no used width or height, so the children are
        // measured independently and may overlap.
        ChildViewIterable(this).forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
