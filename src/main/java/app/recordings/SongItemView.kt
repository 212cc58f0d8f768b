/*
 * Lays out one recording card with a title, a subtitle with a spinning loading icon, an error line
 * and a menu button. bind chooses the failed, generating or finished look from the record's
 * status, and it starts, resumes or pauses the icon's endless rotation. A tap opens the player
 * only for a successful record: it shows a loading dialog and runs queryStatus first when destUrl
 * is empty. onMeasure and onLayout position the children by hand, placing the subtitle and error
 * line below the title.
 */
package app.recordings

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import app.ralnerix.room.SeparationRecord
import app.ralnerix.room.isGenerating
import app.ralnerix.room.isSuccess
import app.rating.LoadingDialog
import app.ui.support.LifecycleViewGroup
import app.ui.support.ViewFactory
import app.ui.support.applyBackground
import app.ui.support.applyRipple
import app.ui.support.dpToPx
import app.ui.support.getCenterY
import app.ui.support.getColorCompat
import app.ui.support.getHalfMeasuredHeight
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.layoutWithGravity
import app.ui.support.setMargins
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.play.PlayActivity
import kotlinx.coroutines.launch
import app.widget.TextViewHolder

class SongItemView(context: Context) : LifecycleViewGroup(context) {


    companion object {
        const val defaultType = 0
    }

    /**
     * The adapter sets this, and so does bind. The click handler reads it when the card is tapped.
     */
    var item: SeparationRecord? = null

    val titleView: TextViewHolder = ViewFactory.textView(this, -1) {
        setMarginsWithDefaults(dpToPx(16), dpToPx(16), dpToPx(16))
        setTextColor(Color.WHITE)
        setTextSize(14f)
    }

    /**
     * The icon stays hidden until bind finds the record generating.
     */
    val loadingIcon: AppCompatImageView = ViewFactory.imageView(this) {

        setMarginsWithDefaults(top = dpToPx(8), right = dpToPx(8))
        setImageResource(R.drawable.song_processing_icon)
        visibility = GONE

    }

    val subtitleView: TextViewHolder = ViewFactory.textView(this) {

        setMargins(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(12))
        setTextColor(getColorCompat(R.color.theme_text_3))
        setTextSize(12f)

    }

    /**
     * The error line shares the subtitle's slot below the title. bind shows exactly one of the
     * two.
     */
    val errorView: TextViewHolder = ViewFactory.textView(this) {

        setMargins(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(12))
        setTextColor(getColorCompat(R.color.theme_text_3))
        setTextSize(12f)

        setTextColor(Color.parseColor("#EA5845"))
        setText(R.string.error_generating_stems)
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.song_error_icon, 0, 0, 0)
        compoundDrawablePadding = dpToPx(8)

        visibility =  GONE
    }

    override fun setupViews() {

    }

    /**
     * Property initializers run in declaration order, so loadingIcon already exists here. The
     * animator spins the icon once every 3000 ms, at a steady speed and without end.
     */
    private val rotationAnimator = ObjectAnimator.ofFloat(
        loadingIcon,
        "rotation",
        0f,
        360f
    ).apply {
        duration = 3000
        interpolator = LinearInterpolator()
        repeatCount = ObjectAnimator.INFINITE
    }

    /**
     * The animator is paused rather than cancelled, so bind can resume it later. The rotation is
     * reset so the icon never sits at a tilted angle.
     */
    fun stopRotation() {
        if (rotationAnimator.isRunning) {
            rotationAnimator.pause()
        }
        loadingIcon.rotation = 0f
    }

    fun bind(data: SeparationRecord) {
        item = data
        val generated = data.isSuccess()
        // A record that is neither successful nor generating counts as failed. The else branch
        // therefore covers both the generating and the successful state.
        val failed = !generated && !data.isGenerating()
        when {
            failed -> {
                subtitleView.visibility = View.GONE
                loadingIcon.visibility = View.GONE
                stopRotation()
                errorView.apply {
                    visibility = View.VISIBLE
                }
            }

            else -> {
                errorView.visibility = View.GONE
                subtitleView.visibility = View.VISIBLE
                loadingIcon.visibility = if (data.isGenerating()) View.VISIBLE else View.GONE
                if (data.isGenerating()) {
                    // A paused animator resumes and an unstarted one starts. One that is already
                    // running is left alone, so repeated binds do not restart the spin.
                    when {
                        rotationAnimator.isPaused -> rotationAnimator.resume()
                        !rotationAnimator.isStarted -> rotationAnimator.start()
                    }
                } else {
                    stopRotation()
                }
            }
        }
    }

    val menuButton: AppCompatImageView = ViewFactory.imageView(this, dpToPx(44), dpToPx(44)) {
        setImageResource(R.drawable.card_menu_icon)
        scaleType = ImageView.ScaleType.CENTER
        applyRipple()
        // The menu action receives both the button and this card, so the popup can anchor to the
        // button and reach the card's item.
        setOnDebouncedClickListener(ShowPopupMenuAction(context, this, this@SongItemView))
    }

    init {
        applyBackground()
        setOnDebouncedClickListener {
            // Taps before the first bind, or on records that are not successful, do nothing.
            val item = item ?: return@setOnDebouncedClickListener
            if (!item.isSuccess()) {
                return@setOnDebouncedClickListener
            }

            // An empty destUrl means the stream location is still unknown. queryStatus runs in the
            // view's lifecycle scope while the loading dialog is shown.
            if (item.destUrl.isEmpty()) {
                val loadingDialog = LoadingDialog(context)
                loadingDialog.setMessageRes(R.string.tip_loading)
                loadingDialog.show()
                lifecycleScope.launch {
                    queryStatus(loadingDialog, item, this@SongItemView)
                }
                return@setOnDebouncedClickListener
            }

            // The player receives only the record id under the "id" key.
            val intent = Intent(context, PlayActivity::class.java)
            intent.putExtra("id", item.id)
            context.startActivity(intent)
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        val titleLayoutParams =
            titleView.layoutParams as? MarginLayoutParams
        titleView.layoutWithGravity(
            titleLayoutParams?.leftMargin ?: 0,
            titleLayoutParams?.topMargin ?: 0,
            Gravity.START
        )

        // The subtitle starts after the loading icon
        val subtitleLayoutParams =
            subtitleView.layoutParams as? MarginLayoutParams
        // The subtitle is shifted right by the loading icon's outer width, which leaves room for
        // the icon in front of the text.
        val subtitleLeft =
            (subtitleLayoutParams?.leftMargin ?: 0) + loadingIcon.getOuterWidth()
        subtitleView.layoutWithGravity(
            subtitleLeft,
            titleView.bottom + (subtitleLayoutParams?.topMargin ?: 0),
            Gravity.START
        )

        val errorLayoutParams = errorView.layoutParams as? MarginLayoutParams
        val errorLeft = errorLayoutParams?.leftMargin ?: 0
        // The error line starts at its own left margin, with no icon offset, because the icon is
        // hidden whenever the error is shown.
        errorView.layoutWithGravity(
            errorLeft,
            titleView.bottom + (errorLayoutParams?.topMargin ?: 0),
            Gravity.START
        )
        if (loadingIcon.visibility == VISIBLE) {
            // The icon sits at the subtitle's left margin and is vertically centered on the
            // subtitle. For example, a subtitle centered at y=60 and an icon 24 px tall give top =
            // 60 - 12 = 48.
            loadingIcon.layoutWithGravity(
                subtitleLayoutParams?.leftMargin ?: 0,
                subtitleView.getCenterY() - loadingIcon.getHalfMeasuredHeight(),
                Gravity.START
            )
        }
        // The menu button is anchored to the card's right edge: with a width of 300 and an outer
        // button width of 44, it starts at x=256.
        menuButton.layoutWithGravity(
            right - left - menuButton.getOuterWidth(),
            0,
            Gravity.CENTER_VERTICAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(menuButton, widthMeasureSpec, heightMeasureSpec)
        // The menu button's outer width is passed as used width, so the title wraps before it runs
        // under the button.
        measureChildWithMargins(
            titleView,
            widthMeasureSpec,
            menuButton.getOuterWidth(),
            heightMeasureSpec,
            0
        )

        measureChild(loadingIcon, widthMeasureSpec, heightMeasureSpec)
        measureChild(subtitleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(errorView, widthMeasureSpec, heightMeasureSpec)

        val titleFit = titleView.getOuterHeight()
        val subtitleFit = subtitleView.getOuterHeight()
        val errorFit = errorView.getOuterHeight()

        val w = widthMeasureSpec
        // The height is the title plus the taller of the subtitle and the error line, even though
        // one of them is hidden. With a title of 40, a subtitle of 30 and an error line of 36, the
        // result is 76, before resolveSize applies the height spec.
        val h = View.resolveSize(titleFit + if (subtitleFit < errorFit) errorFit else subtitleFit, heightMeasureSpec)

        setMeasuredDimension(w, h)
    }

    /**
     * Search results hide the menu button, and normal lists show it.
     */
    fun setInSearchMode(inSearchMode: Boolean) {
        menuButton.visibility = if (!inSearchMode) VISIBLE else GONE
    }
}
