/*
 * Draws a screen with a logo, a title, a subtitle and a list of three action cards, and places
 * each child by hand. onMeasure sizes the header views first, then gives the RecyclerView the
 * height left after them. onLayout stacks the views top to bottom. In landscape the title is not
 * placed, and the subtitle is centred on the logo's vertical middle. The card actions only work
 * when the context is a CustomVoiceActivity.
 */
package app.fenrania.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import app.debug.ActionItem
import app.media.isLandscape
import app.ui.support.dpToPx
import app.ui.support.getCenterY
import app.ui.support.getHalfMeasuredHeight
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView
import app.ui.createImageButton
import app.ui.createSubtitle

class VoiceCoverLayout(context: Context) : ViewGroup(context) {

    /**
     * Each action casts the context to CustomVoiceActivity. With any other context, tapping a card
     * does nothing.
     */
    private val items = arrayOf(
        ActionItem(
            R.string.upload_a_directory,
            R.drawable.upload_icon
        ) { (context as? CustomVoiceActivity)?.showUploadState() },

        ActionItem(
            R.string.record_a_voice,
            R.drawable.record_icon
        ) {
            (context as? CustomVoiceActivity)?.let { activity ->
                activity.showUploadState()
                // The upload state is shown first, and then RecordActivity is started through the
                // activity's pickFileLauncher.
                activity.pickFileLauncher.launch(Intent(context, RecordActivity::class.java))
            }
        },

        ActionItem(
            R.string.paste_a_youtube_link,
            R.drawable.youtube_icon
        ) {
            (context as? CustomVoiceActivity)?.apply {
                // The flag is set at once, while postValue delivers the PASTE state later on the
                // main thread, so observers of guideState already see isYoutubeSource as true.
                viewModel.isYoutubeSource = true
                viewModel.guideState.postValue(GuideState.PASTE)
            }
        }
    )

    private val logoView =
        createImageButton(this, R.drawable.logo)

    private val titleView =
        createSubtitle(this, R.string.voice_cover_title)

    private val subtitleView =
        textView {
            setMarginsWithDefaults(
                start = dpToPx(16),
                top = dpToPx(24)
            )
            setText(R.string.select_a_method_for_adding_a_new_voice)
            setTextColor(Color.WHITE)
            textSize = 32F
            setFontWeight(600)
        }

    private val recyclerView = recyclerView {
        setPadding(dpToPx(16), dpToPx(30), dpToPx(16), dpToPx(16))
        // With clipping off, cards stay drawn while they scroll through the padding area.
        clipToPadding = false
        adapter = VoiceItemAdapter(items)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        logoView.layoutWithGravity(
            logoView.marginLeft,
            logoView.marginTop,
            Gravity.START
        )

        // In landscape, the subtitle's top is the logo's centre Y minus half the subtitle's
        // measured height, which centres it on the logo.
        if (isLandscape()) {
            subtitleView.layoutWithGravity(
                l = 0,
                t = logoView.getCenterY() - subtitleView.getHalfMeasuredHeight(),
                gravity = Gravity.CENTER_HORIZONTAL
            )
        } else {
            titleView.layoutWithGravity(
                l = 0,
                t = 0,
                gravity = Gravity.CENTER_HORIZONTAL
            )
            // In portrait, the subtitle sits below the title's bottom edge, offset by its own top
            // margin.
            subtitleView.layoutWithGravity(
                subtitleView.marginLeft,
                titleView.bottom + subtitleView.marginTop,
                Gravity.START
            )
        }
        // The list starts under the subtitle in both orientations, so the subtitle must be laid
        // out before this line.
        recyclerView.layoutWithGravity(
            l = 0,
            t = subtitleView.bottom + recyclerView.marginTop,
            gravity = Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The header views are measured first because the RecyclerView's used height below is read
        // from their outer heights.
        children.filter { it != recyclerView }.forEach {
            measureChildWithMargins(
                it,
                widthMeasureSpec,
                0,
                heightMeasureSpec,
                0
            )
        }
        // The heightUsed argument removes the header from the RecyclerView's space: in portrait it
        // is the title's plus the subtitle's outer height, and in landscape only the subtitle's,
        // since the title is not placed there.
        measureChildWithMargins(
            recyclerView,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            if (isLandscape()) subtitleView.getOuterHeight()
            else titleView.getOuterHeight() + subtitleView.getOuterHeight()
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
