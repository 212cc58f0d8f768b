/*
 * One onboarding page: an AspectVideoView filling the card, with a label and title stacked above
 * the bottom edge. The adapter sets the label, title, video URI and seekPosition on each bind, and
 * PlaybackCompletionListener reads seekPosition when the video ends to loop from that point. The
 * video view registers a lifecycle observer on creation, so the context must be a LifecycleOwner.
 */
package app.onboarding

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView
import androidx.core.widget.TextViewCompat

class VideoCardView(context: Context) : ViewGroup(context) {
    private val videoView: AspectVideoView = AspectVideoView(context).apply {
        layoutParams = MarginLayoutParams(-1, -1)
        // The listener holds this card rather than a copied value, so a seekPosition changed on
        // rebind applies at the next loop.
        setOnCompletionListener(PlaybackCompletionListener(this@VideoCardView, this))
        setOnErrorListener(VideoErrorListener())
        // Added inside apply, before labelView and titleView are created.
        addView(this)
    }
    private val labelView = textView(-1, -2, TitleStyle)
    private val titleView = textView(-1, -2, SubtitleStyle)
    /**
     * 0 loops from the start; the adapter sets 4500 for the first page.
     */
    var seekPosition = INITIAL_POSITION

    companion object {
        private val INITIAL_POSITION = 0
    }

    fun setLabel(label: String){
        labelView.setText(label)
    }
    fun setTitle(title: String){
        titleView.setText(title)
    }
    fun setTitleSize(fontSize: Int) {
        titleView.run {
            isAllCaps = true
            textSize = fontSize.toFloat()
            // Before API 27 TextView lacks this method, so the compat helper is used; both size
            // uniformly from 16 to fontSize in steps of 2, with unit 2 being sp, so 48 gives 16,
            // 18 up to 48.
            if (Build.VERSION.SDK_INT < 27) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 16, fontSize, 2, 2)
            } else {
                setAutoSizeTextTypeUniformWithConfiguration(16, fontSize, 2, 2)
            }
        }
    }
    fun setUri(uri: Uri) {
        videoView.setVideoURI(uri)
    }

    object TitleStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.setMarginsWithDefaults(bottom = (16).dpToPx())
            view.setPadding((18).dpToPx(), 0, (18).dpToPx(), 0)
            view.setTextColor(-1)
            view.setFontWeight(600)
            view.textSize = 32f
            // 17 is Gravity.CENTER.
            view.gravity = 17
            view.isAllCaps = true
        }
    }
    object SubtitleStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.setMarginsWithDefaults(bottom = (80).dpToPx())
            view.setPadding((10).dpToPx(), 0, (10).dpToPx(), 0)
            view.setTextColor(-1)
            view.setFontWeight(600)
            view.textSize = 20f
            view.gravity = 17
            // Caps the title at 120dp tall, which also bounds the auto-sized text.
            view.maxHeight = (120).dpToPx()
            view.applyInsetsListenerFlags(7)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        videoView.layoutAtStart(0, 0)
        // Stacked upward from the bottom: the title against the bottom edge, then the label above
        // the title's top; gravity 1 is Gravity.CENTER_HORIZONTAL.
        titleView.layoutWithGravity(0, b - t - titleView.getOuterHeight(), 1)
        labelView.layoutWithGravity(0, titleView.top - labelView.getOuterHeight(), 1)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in this.children) {
            this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Takes the specs' sizes as its size, so this view expects exact or match-parent bounds.
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }
}
