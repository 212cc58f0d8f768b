/*
 * Shows a bottom-sheet panel that asks which audio format to export in, then opens a second sheet
 * for that choice and closes itself. The panel is a custom ViewGroup. onMeasure adds up the
 * heights of the children iterated as `children`, and onLayout stacks them top to bottom, placing
 * each view from the bottom edge of the view above it. Each format row calls the companion's
 * showFormatDialog with a fixed index. That call opens ExportFormatLayout and then dismisses this
 * panel through its inherited dismiss callback.
 */
package app.export.format

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import com.cydetro.ralnerix.R
import app.recordings.DismissCallback
import app.ui.DismissCallbackDialog
import app.ui.createImageButton
import app.ui.createSubtitle
import app.ui.support.createImageView
import app.ui.support.createTextView
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setSelectableBackground
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class ExportOptionsLayout(ctx: Context) :
    DismissCallbackDialog(ctx) {

    val headerImage: AppCompatImageView =
        createImageView {
            setMarginsWithDefaults(top = 4.dpToPx())
            setImageResource(R.drawable.ic_export_music_file)
        }

    val titleView = createSubtitle(
        R.string.export_format
    )

    /**
     * Closing only runs the inherited dismiss callback; no format sheet is opened.
     */
    val closeButton = createImageButton(
        R.drawable.ic_close
    ).apply {
        setOnDebouncedClickListener {
            invokeDismissCallback()
        }
    }

    val mp3Option =
        createTextView(
            ViewGroup.LayoutParams.MATCH_PARENT,
            60.dpToPx()
        ) {
            setMarginsWithDefaults(
                start = 20.dpToPx(),
                end = 20.dpToPx()
            )
            gravity = Gravity.CENTER_VERTICAL
            textSize = 16f
            setText(R.string.mp3)
            setTextColor(Color.WHITE)
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_music_file,
                0,
                R.drawable.ic_righ_arrow,
                0
            )
            compoundDrawablePadding = 8.dpToPx()
            setSelectableBackground()

            // Tapping MP3 opens the format sheet with index 1 and closes this panel; the M4A row
            // below passes 0 to the same call.
            setOnDebouncedClickListener {
                showFormatDialog(this@ExportOptionsLayout,
                    1)
            }
        }

    val m4aOption =
        createTextView(
            ViewGroup.LayoutParams.MATCH_PARENT,
            60.dpToPx()
        ) {
            // Only this last row has a bottom margin, so its 30dp becomes the space under the rows
            // once onMeasure sums outer heights.
            setMarginsWithDefaults(
                start = 20.dpToPx(),
                end = 20.dpToPx(),
                bottom = 30.dpToPx()
            )
            gravity = Gravity.CENTER_VERTICAL
            textSize = 16f
            setText(R.string.m4a)
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_audio_file,
                0,
                R.drawable.ic_righ_arrow,
                0
            )
            setTextColor(Color.WHITE)
            compoundDrawablePadding = 8.dpToPx()
            setSelectableBackground()

            setOnDebouncedClickListener {
                showFormatDialog(this@ExportOptionsLayout,
                    0)
            }
        }

    init {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val radius = 16.dpToPxFloat()

        // GradientDrawable reads cornerRadii as x/y pairs for top-left, top-right, bottom-right
        // and bottom-left, so only the two top corners are rounded by 16dp and the bottom edge
        // stays square.
        background = GradientDrawable().apply {
            cornerRadii = floatArrayOf(
                radius, radius,
                radius, radius,
                0f, 0f,
                0f, 0f
            )
            setColor(
                getColorCompat(R.color.general_page_background_color)
            )
        }
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // Children are measured first, with no space marked as used, so the outer heights read
        // below reflect this pass.
        for (v in children) {
            measureChildWithMargins(
                v,
                widthMeasureSpec,
                0,
                heightMeasureSpec,
                0
            )
        }

        val maxWidth = widthMeasureSpec

        var maxHeight = 0

        // For example, outer heights of 52, 40, 40, 60 and 90 px for the image, title, close
        // button and the two rows sum to 282; taking off the close button's 40 leaves 242 before
        // resolveSize fits it to the spec.
        for (v in children) {
            maxHeight += v.getOuterHeight()
        }

        // The close button shares its row with the title, so it adds no height
        setMeasuredDimension(
            maxWidth,
            View.resolveSize(
                maxHeight - closeButton.getOuterHeight(),
                heightMeasureSpec
            )
        )
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // Each view is placed from the bottom of the one above it, so this order must stay:
        // header, then the title row, then the two format rows.
        headerImage.layoutWithGravity(
            0,
            (headerImage.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0,
            Gravity.CENTER_HORIZONTAL
        )

        // Both the close button and the title start at the header's bottom, which puts them on one
        // row.
        closeButton.layoutAtStart(
            0,
            headerImage.bottom
        )

        titleView.layoutWithGravity(
            0,
            headerImage.bottom,
            Gravity.CENTER_HORIZONTAL
        )

        mp3Option.layoutWithGravity(
            (mp3Option.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                ?: 0,
            titleView.bottom,
            Gravity.START
        )

        m4aOption.layoutWithGravity(
            (m4aOption.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                ?: 0,
            mp3Option.bottom,
            Gravity.START
        )
    }

    companion object {
        val defaultIndex = 0

        /**
         * Opens ExportFormatLayout for the given index in a new BottomSheetDialog whose dismiss
         * callback closes that dialog, then closes the options sheet it was called from.
         */
        fun showFormatDialog(
            optionsSheet: ExportOptionsLayout,
            index: Int
        ) {
            val ctx = optionsSheet.context

            val dialog = BottomSheetDialog(ctx)

            val layout = ExportFormatLayout(ctx, index)

            layout.setDismissCallback(
                DismissCallback(
                    dialog
                )
            )

            dialog.setContentView(layout)
            // Starting expanded and skipping the collapsed state keeps the sheet from resting at
            // its peek height, both when shown and when dragged down.
            dialog.behavior.state =
                BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
            dialog.show()

            optionsSheet.invokeDismissCallback()
        }
    }
}
