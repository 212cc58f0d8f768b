/*
 * Builds a confirmation dialog for deleting the voice held in the voice field. It shows a heading
 * and a hint, with cancel and delete buttons side by side below them. onMeasure gives the two text
 * views the full width and splits the leftover width between the buttons. onLayout then stacks
 * heading, hint and the button row top to bottom. Cancel only dismisses the dialog. Delete asks
 * the activity's MainViewModel to remove the voice, clears its loading flag and then dismisses.
 */
package myvoice.fetch

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.lifecycleScope
import app.ralnerix.room.CoverModel
import app.media.setValueOnMainThread
import app.ui.DismissCallbackDialog
import app.ui.main.MainViewModel
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getStringRes
import app.ui.support.horizontalMargin
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.outerWidth
import app.ui.support.setFontWeight
import app.ui.support.setGradientBackground
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundedStroke
import app.ui.support.textView
import com.cydetro.ralnerix.R
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class DeleteConfirmLayout(context: Context) : DismissCallbackDialog(context) {
    companion object {
        /**
         * Passed as both the used-width and used-height arguments of measureChildWithMargins,
         * meaning no space is treated as already taken.
         */
        private const val DEFAULT_VALUE = 0
    }

    /**
     * Must be assigned before the delete button is clicked; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var voice: CoverModel

    /**
     * The cast runs while the dialog is being constructed, so a context that is not a
     * ComponentActivity fails right away. The view model is scoped to that activity and shared
     * with it.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<MainViewModel>()

    private val topView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(
            left = 20.dpToPx, top = 25.dpToPx, right = 20.dpToPx
        )
        text = context.getString(R.string.upload_voice_hint, getStringRes(R.string.web_ui))

        setTextSize(24.0f)
        gravity = Gravity.CENTER_HORIZONTAL
        setFontWeight(600)
        setTextColor(Color.WHITE)
    }

    private val titleView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(
            left = 30.dpToPx, top = 20.dpToPx, right = 30.dpToPx
        )
        setTextSize(16.0f)
        gravity = Gravity.CENTER_HORIZONTAL
        setText(R.string.drag_your_voice_file)
        setTextColor(getColorCompat(R.color.hint_text))
    }

    private val cancelButton = textView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dpToPx) {
        setMargins(
            left = 30.dpToPx, top = 24.dpToPx, bottom = 30.dpToPx
        )
        setTextSize(16.0f)
        gravity = Gravity.CENTER
        setText(android.R.string.cancel)
        setTextColor(Color.WHITE)
        setFontWeight(600)

        setRoundedStroke(22.dpToPxFloat, null, 1.5.dpToPx, getColorCompat(R.color.color_custom_voice_stroke))

        setOnDebouncedClickListener {
            invokeDismissCallback()
        }
    }

    private val confirmButton = textView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dpToPx) {
        setTextSize(16.0f)
        gravity = Gravity.CENTER

        setMargins(left = 16.dpToPx, top = 24.dpToPx, right = 30.dpToPx, bottom = 30.dpToPx)

        setText(R.string.custom_voice_delete_btn)
        setTextColor(Color.WHITE)
        setFontWeight(600)
        setGradientBackground(radius = 22.dpToPxFloat, colorList = context.resources.getIntArray(R.array.custom_voice_btn_gradient))

        setOnDebouncedClickListener {
            // Loading is cleared and the dialog dismissed only after deleteVoice returns; if it
            // throws, neither happens.
            lifecycleScope.launch {
                viewModel.deleteVoice(voice)
                viewModel.loading.setValueOnMainThread(false)
                invokeDismissCallback()
            }
        }
    }

    override fun onLayout(
        changed: Boolean, left: Int, top: Int, right: Int, bottom: Int
    ) {
        // Order matters here: each later view is placed relative to the bottom of the one above
        // it. That bottom is only correct after the view above has been laid out in this pass.
        topView.layoutWithGravity(x = 0, y = topView.marginTop, horizontalGravity = Gravity.CENTER_HORIZONTAL)
        titleView.layoutWithGravity(
            x = titleView.marginLeft, y = topView.bottom + titleView.marginTop, horizontalGravity = Gravity.START
        )
        cancelButton.layoutWithGravity(
            x = cancelButton.marginLeft, y = titleView.bottom + cancelButton.marginTop, horizontalGravity = Gravity.START
        )
        // Sharing cancelButton.top keeps both buttons on one row. Starting after
        // cancelButton.outerWidth puts confirm to the right of cancel's left margin, width and
        // right margin.
        confirmButton.layoutWithGravity(
            x = cancelButton.outerWidth + confirmButton.marginLeft, y = cancelButton.top, horizontalGravity = Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The buttons are left out here because they get an exact half-width spec below.
        children.filter { it != confirmButton && it != cancelButton }
            .forEach { view ->
                measureChildWithMargins(
                    view, widthMeasureSpec, DEFAULT_VALUE, heightMeasureSpec, DEFAULT_VALUE
                )
            }
        // Both buttons share the remaining width equally
        val horizontalMargin = confirmButton.horizontalMargin + cancelButton.horizontalMargin
        // For example, a 360 px width with cancel margins of 30 + 0 and confirm margins of 16 + 30
        // gives (360 − 76) / 2 = 142 px per button. Confirm then starts at 30 + 142 + 16 = 188 and
        // ends at 330, leaving its 30 px right margin.
        val halfSpace = (MeasureSpec.getSize(widthMeasureSpec) - horizontalMargin) / 2
        val childSize = MeasureSpec.makeMeasureSpec(halfSpace, MeasureSpec.EXACTLY)
        measureChild(cancelButton, childSize, heightMeasureSpec)
        measureChild(confirmButton, childSize, heightMeasureSpec)

        // confirmButton sits in the same row as cancelButton, so adding only cancel's outer height
        // counts that row once. Including both would double the row's share of the total height.
        val combinedHeight = children.filter { it != confirmButton }
            .sumOf { view ->
                view.outerHeight
            }
        setMeasuredDimension(widthMeasureSpec, resolveSize(combinedHeight, heightMeasureSpec))
    }
}
