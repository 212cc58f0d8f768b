/*
 * Builds the separation intro panel, with a header row, two option cards and two notes stacked by
 * hand in onLayout. The first card opens an expanded bottom sheet holding a URL input that can
 * dismiss its own dialog. The second card launches the system document picker for audio through
 * the host activity's file picker launcher. Measuring gives each child the full parent space, and
 * layout places each block below the previous one's bottom plus its top margin.
 */
package app.separation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.children
import app.media.MimeTypes
import app.recordings.DismissCallback
import app.sheet.BottomSheetUtils
import app.ui.createImageButton
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity

@SuppressLint("ViewConstructor")
class SeparationOptionsLayout(context: Context) : ViewGroup(context) {

    // Header row (title + icon)
    private val headerText = textView(ViewGroup.LayoutParams.WRAP_CONTENT, 44.dpToPx()) {
        setText(R.string.separation_intro_options)
        setTextColor(Color.WHITE)
        textSize = 18f
        setFontWeight(600)
        gravity = Gravity.CENTER_VERTICAL
    }
    /**
     * Created with this layout as parent and placed at the start edge of the header row in
     * onLayout, sharing top 0 with the centered title.
     */
    private val iconView = createImageButton(this, R.drawable.icon_common_a_select)

    // Option cards
    private val firstOption = SeparationItemView(context).apply {
        coverImage.setImageResource(R.drawable.select_item_video_bg)
        titleView.setText(R.string.separation_intro_audio)
        captionView.setText(R.string.separation_intro_audio_tips)
    }

    private val secondOption = SeparationItemView(context).apply {
        coverImage.setImageResource(R.drawable.select_item_lyrics_bg)
        titleView.setText(R.string.separation_intro_text)
        captionView.setText(R.string.separation_intro_text_tips)
    }

    /**
     * Property initializers and this block run in declaration order, so the two notes below are
     * created only after both cards have been added.
     */
    init {
        // Add the option cards and assign their click listeners
        addView(firstOption)
        firstOption.setOnDebouncedClickListener {
            val dialog = BottomSheetDialog(context)
            val content = UrlInputView(context)
            // The DismissCallback wraps this dialog so the URL input can close the sheet that
            // contains it.
            content.setDismissCallback(DismissCallback(dialog))
            dialog.setContentView(content)
            // Starting expanded with skipCollapsed set means the sheet opens fully and hiding it
            // skips the collapsed peek state.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
            dialog.behavior.peekHeight = BottomSheetUtils.getPeekHeight(context)
            dialog.show()
        }

        addView(secondOption)
        secondOption.setOnDebouncedClickListener {
            // The wildcard audio type is narrowed by the EXTRA_MIME_TYPES list; the cast below
            // assumes this view lives inside SeparationGuideActivity and throws ClassCastException
            // otherwise.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "audio/*"
                putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.SUPPORTED_MIME_TYPES)
            }
            (context as SeparationGuideActivity).filePickerLauncher.launch(intent)
        }
    }

    // Small notes
    private val firstNote = textView {
        setMarginsWithDefaults(top = 32.dpToPx())
        setTextColor(Color.WHITE)
        textSize = 12f
        setText(R.string.separation_intro_audio_note)
    }

    private val secondNote = textView {
        setMarginsWithDefaults(top = 2.dpToPx())
        setTextColor(getColorCompat(R.color.common_text_40_a))
        textSize = 12f
        setText(R.string.separation_intro_text_note)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            // Zero used width and height means every child is measured against the whole space
            // given to this layout, not what its siblings leave.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 1) Layout the header row at top
        layoutAtStart(iconView, 0, 0)
        layoutWithGravity(headerText, 0, 0, Gravity.CENTER_HORIZONTAL)

        // 2) Layout the two option items below header
        val leftFirstOption = (firstOption.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
        // Example: with a 44dp header and a 16dp top margin on the card, the first card starts at
        // 60dp; params that are missing or not MarginLayoutParams count as zero margin.
        val top1 = headerText.bottom + ((firstOption.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        layoutWithGravity(firstOption, leftFirstOption, top1, Gravity.START)

        val leftSecondOption = (secondOption.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
        // Each block is placed relative to the previous sibling's bottom, so these calls must keep
        // this order and run after the header is laid out.
        val top2 = firstOption.bottom +
                ((secondOption.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        layoutWithGravity(secondOption, leftSecondOption, top2, Gravity.START)

        // 3) Layout the small notes below the options
        // First note
        val top3 = secondOption.bottom + ((firstNote.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        layoutWithGravity(firstNote, 0, top3, Gravity.CENTER_HORIZONTAL)

        // Second note
        val top4 = firstNote.bottom + ((secondNote.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        layoutWithGravity(secondNote, 0, top4, Gravity.CENTER_HORIZONTAL)
    }
}
