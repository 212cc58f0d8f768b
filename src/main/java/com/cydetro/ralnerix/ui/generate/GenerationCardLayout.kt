/*
 * Shows one GenerationRecord as a card: a 68dp image on the left, with status, title and subtitle
 * rows stacked to its right. Measurement takes the card's height from the image, and layout places
 * the text rows top-down, each below the previous one. The generation field is read only when the
 * card is clicked. An in-progress generation refreshes its status in the host's lifecycle scope. A
 * successful one opens GenerationResultActivity through MainActivity's result launcher, passing
 * generationId under the "id" extra.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ui.support.applyCornerRadius
import app.ui.support.DrawableUtils
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.outerWidth
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.ralnerix.room.isInProgress
import com.cydetro.ralnerix.room.isSuccess
import com.cydetro.ralnerix.ui.main.MainActivity
import kotlinx.coroutines.launch

class GenerationCardLayout(context: Context) : ViewGroup(context) {

    val backgroundDrawable = GradientDrawable().apply {
        cornerRadius = 12.dpToPxFloat().toFloat()
        colors = resources.getIntArray(R.array.generation_card_background_colors)
        orientation = GradientDrawable.Orientation.LEFT_RIGHT
    }
    val borderDrawable = DrawableUtils.createGradientDrawable(
        cornerRadius = 12.dpToPxFloat().toFloat(),
        strokeWidth = 0.5.dpToPx(),
        startColor = getColorCompat(R.color.input_stroke),
        endColor = getColorCompat(R.color.input_fill),
    )

    /**
     * Its horizontal margins separate it from the text column, whose left edge onLayout computes
     * from imageView.outerWidth.
     */
    val imageView = ViewFactory.shapeableImageView(68.dpToPx(), 68.dpToPx(), parent = this) {
        setMargins(
            left = 4.dpToPx(),
            top = 4.dpToPx(),
            right = 12.dpToPx(),
            bottom = 4.dpToPx(),
        )
        scaleType = ImageView.ScaleType.CENTER
        applyCornerRadius(radius = 10.dpToPxFloat().toFloat())
    }
    val statusView = ViewFactory.textView(parent = this) {
        setMargins(top = 8.dpToPx())
        textSize = 10f
        setFontWeight(400)
        setTextColor(Color.WHITE)
        setText(R.string.common_processing)
    }
    val titleView = ViewFactory.textView(
        parent = this,
        width = LayoutParams.MATCH_PARENT,
        height = LayoutParams.WRAP_CONTENT,
    ) {
        setMargins(top = 4.dpToPx(), right = 16.dpToPx())
        // Single line plus MARQUEE makes a long title scroll instead of wrapping. A TextView only
        // runs its marquee while selected or focused, which is why isSelected is set.
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        isSelected = true
        textSize = 16f
        setFontWeight(600)
        setTextColor(Color.WHITE)
    }
    val subtitleView = ViewFactory.textView(parent = this) {
        setMargins(
            top = 4.dpToPx(),
            bottom = 4.dpToPx(),
        )
        textSize = 10f
        setFontWeight(400)
        setTextColor(getColorCompat(R.color.card_combo_desc))
    }

    /**
     * Clicks are ignored while this is null. They are also ignored for a record that is neither in
     * progress nor successful.
     */
    var generation: GenerationRecord? = null

    init {
        layoutParams = MarginLayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
        )
        setOnDebouncedClickListener {
            val generation = generation ?: return@setOnDebouncedClickListener
            when {
                generation.isInProgress -> {
                    // If the context is not a LifecycleOwner, the refresh is skipped silently.
                    val lifecycleOwner = context as? LifecycleOwner ?: return@setOnDebouncedClickListener
                    // Running in lifecycleScope ties the refresh to the owner, so it is cancelled
                    // when the owner is destroyed.
                    lifecycleOwner.lifecycleScope.launch {
                        generation.refreshStatus()
                    }
                }
                generation.isSuccess -> {
                    val intent = Intent(context, GenerationResultActivity::class.java)
                    intent.putExtra("id", generation.generationId)
                    // The intent is built first but only launched when the context is a
                    // MainActivity, so the result is delivered to MainActivity's launcher. In any
                    // other host the click does nothing.
                    val mainActivity = context as? MainActivity ?: return@setOnDebouncedClickListener
                    mainActivity.generationResultLauncher.launch(intent)
                }
            }
        }
    }

    /**
     * The image is measured first because its outer width is passed as used width when measuring
     * the title. This confines the title to the space right of the image. The status and subtitle
     * rows are measured against the full spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(imageView, widthMeasureSpec, heightMeasureSpec)
        measureChild(statusView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(titleView, widthMeasureSpec, imageView.outerWidth, heightMeasureSpec, 0)
        measureChild(subtitleView, widthMeasureSpec, heightMeasureSpec)
        // Height comes from the image's outer height alone, resolved against the parent's spec, so
        // the text rows do not make the card taller.
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(imageView.outerHeight, heightMeasureSpec))
    }

    /**
     * The order matters: the status row is placed before the title and the title before the
     * subtitle, because each row's top is computed from the bottom of the row above it.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        imageView.layoutWithGravity(imageView.marginLeft, imageView.marginTop, Gravity.START)
        // All text rows start after the image plus the title's left margin
        val innerLeft = imageView.outerWidth + titleView.marginLeft
        statusView.layoutWithGravity(
            innerLeft,
            statusView.marginTop,
            Gravity.START,
        )
        titleView.layoutWithGravity(
            innerLeft,
            statusView.bottom + titleView.marginTop,
            Gravity.START,
        )
        subtitleView.layoutWithGravity(
            innerLeft,
            titleView.bottom + subtitleView.marginTop,
            Gravity.START,
        )
    }
}
