/*
 * Draws one voice tile: an image sized from the tile width, an optional status line over the
 * image's bottom edge, a one-line name beneath it, and a badge that overhangs the top-left corner.
 * The activity's MainViewModel is shared by every tile, and its loading flag serves as a
 * long-press mode. markLongClicked sets it, a later click clears it, and each tile observing it
 * reruns updateItem, so all long-clickable tiles show or hide their badge together. The adapter
 * sets images and texts, while updateItem owns only the badge and selection overlay.
 */
package app.ui.tag

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.ralnerix.room.CoverModel
import app.analytics.EventLogger
import app.ui.support.applyCornerRadius
import app.media.loadImageResource
import app.media.loadImageUrl
import app.media.setValueOnMainThread
import app.ui.main.MainViewModel
import app.ui.support.LifecycleViewGroup
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.launchInScope
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.google.android.material.imageview.ShapeableImageView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity

@SuppressLint("ViewConstructor")
class CoverView(context: Context) : LifecycleViewGroup(context) {
    /**
     * This is the last bound model, read by the click handler; while it is null a click does
     * nothing.
     */
    var item: CoverModel? = null

    /**
     * The ViewModel is scoped to the activity, so all tiles share one instance. The cast runs at
     * construction, so the context must be a ComponentActivity or creating the view throws.
     */
    private val viewModel by (getContext() as ComponentActivity).viewModels<MainViewModel>()

    /**
     * Used as the image foreground when the tile is selected or in long-press mode; it is drawn
     * over the image, not behind it.
     */
    val selectedBackground = GradientDrawable().apply {
        cornerRadius = dpToPxFloat(12)
        setColor(Color.parseColor("#4DFFFFFF"))
        setStroke(dpToPx(3), Color.WHITE)
    }

    val imageView: ShapeableImageView = ViewFactory.createShapeableImageView(ViewGroup.LayoutParams.MATCH_PARENT, -1, this) {
        scaleType = ImageView.ScaleType.CENTER
        applyCornerRadius(dpToPxFloat(12))
    }

    /**
     * The title is hidden until the adapter binds a training tile.
     */
    val titleView = ViewFactory.createTextView(this) {
        setMarginsWithDefaults(bottom = dpToPx(8))
        textSize = 12f
        setFontWeight(400)
        isGone = true
    }

    val subtitleView = ViewFactory.textView(
        this,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        setMarginsWithDefaults(top = dpToPx(4))
        setTextColor(Color.WHITE)
        textSize = 12f
        setFontWeight(400)
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    val badgeView = ViewFactory.imageView(this, dpToPx(40), dpToPx(40)) {
        // The negative margins pull the badge 16dp up and left so it overhangs the tile corner;
        // onLayout places the badge at exactly these margins.
        val padding = -dpToPx(16)
        setMarginsWithDefaults(top = padding, start = padding)
        scaleType = ImageView.ScaleType.CENTER
        loadImageResource(R.drawable.agent_selected)
        isGone = true
        setOnDebouncedClickListener(BadgeClickListener(context, this@CoverView))
    }

    init {
        layoutParams = MarginLayoutParams(
            MarginLayoutParams.MATCH_PARENT,
            MarginLayoutParams.WRAP_CONTENT
        )
        setOnDebouncedClickListener {
            val data = item ?: return@setOnDebouncedClickListener
            // In long-press mode a click only leaves the mode by clearing the shared flag. Every
            // observing tile then refreshes, and nothing is selected.
            if (isLongPressed()) {
                viewModel.loading.setValueOnMainThread(false)
            } else {
                if (data == CoverModel.defaultModel) {
                    // The activity is started by class name through MainActivity's launcher. If
                    // the context is not a MainActivity, the ?. skips the launch, but the event
                    // below is still logged.
                    val intent = Intent().setClassName(context, "com.cydetro.ralnerix.ui.custom.CustomVoiceActivity")
                    (context as? MainActivity)?.customVoiceLauncher?.launch(intent)
                    EventLogger.logEvent("home_createYourVoice_click")
                } else if (data.tagId.isNotEmpty()) {
                    // Only tiles with a non-empty tagId reach this branch; for any other non-add
                    // tile the click does nothing.
                    val tag = data.tag
                    if (tag != null) {
                        // An own-voice tile that is still training or has failed ignores clicks.
                        if (!tag.isSuccess) {
                            return@setOnDebouncedClickListener
                        }
                        EventLogger.logEvent("home_selectMyVoice_click")
                    } else {
                        EventLogger.logEvent("home_selectVoice_click", value = data.modelId)
                    }
                    // Clicking an already selected tile starts no new call; the coroutine runs in
                    // this view's lifecycle scope.
                    if (!data.selected) {
                        lifecycleScope.launchInScope {
                            viewModel.filterVoices(data.modelId, false)
                        }
                    }
                }
            }
        }
        setOnLongClickListener(CoverLongClickListener(this))
    }

    /**
     * The tile observes with itself as lifecycle owner, so every change of the shared flag
     * refreshes the badge and overlay for the current item.
     */
    override fun setupViews() {
        viewModel.loading.observe(this) {
            updateItem(item)
        }
    }

    /**
     * This clears the background, foreground and title that the add or training look may have left
     * on a recycled view.
     */
    fun bindPlaceholder(data: CoverModel) {
        subtitleView.text = data.modelName
        imageView.loadImageUrl(data.modelAvatar)
        imageView.background = null
        imageView.foreground = null
        titleView.isGone = true
    }

    fun isLongPressed(): Boolean {
        // Both conditions must hold: with the flag true, a tile that is not long-clickable (no
        // tag) still reports false, so its badge stays hidden.
        return isLongClickable && viewModel.loading.value == true
    }

    fun updateItem(data: CoverModel?) {
        // A null model is ignored and the previous item is kept.
        if (data == null) {
            return
        }
        item = data
        val longPressed = isLongPressed()
        badgeView.isVisible = longPressed
        // The overlay shows when the tile is selected or in long-press mode, and is cleared only
        // when neither holds.
        if (!(data.selected || longPressed)) {
            imageView.foreground = null
        } else {
            imageView.foreground = selectedBackground
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The image starts at the top, so currentBottom is 0 here.
        var currentBottom = 0
        val badge = badgeView
        badge.layoutWithGravity(
            (badge.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            (badge.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
            gravity = Gravity.START
        )
        val image = imageView
        image.layoutAtStart(0, currentBottom)
        currentBottom = image.bottom
        val subtitle = subtitleView
        // The subtitle goes directly below the image, offset by its own 4dp top margin.
        subtitle.layoutWithGravity(
            0,
            currentBottom + ((subtitle.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            gravity = Gravity.START
        )
        // Title sits inside the image, aligned to its bottom edge
        val title = titleView
        // Subtracting the title's outer height from the image bottom keeps the title and its 8dp
        // bottom margin inside the image.
        title.layoutWithGravity(
            0,
            image.bottom - title.getOuterHeight(),
            gravity = Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val firstMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)

        measureChild(badgeView, widthMeasureSpec, heightMeasureSpec)
        // The height spec is the tile width with EXACTLY mode, so the image height follows the
        // width rather than the parent's height spec.
        measureChild(imageView, widthMeasureSpec, firstMeasureSpec)
        measureChild(subtitleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)

        // Only the image and subtitle add to the height; the title and badge overlap the image and
        // do not enlarge the tile.
        var h = 0
        h += imageView.getOuterHeight()
        h += subtitleView.getOuterHeight()
        setMeasuredDimension(widthSize, resolveSize(h, heightMeasureSpec))
    }

    companion object {
        /**
         * Entering long-press mode sets the shared flag, so every tile's observer reruns
         * updateItem. Defining it inside CoverView gives it access to the private viewModel.
         */
        fun CoverView.markLongClicked() {
            viewModel.loading.setValueOnMainThread(true)
        }
    }
}
