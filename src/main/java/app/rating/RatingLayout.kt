/*
 * Builds a custom-laid-out rating dialog with two states chosen by selectedIndex: 0 shows the
 * prompt header, title, headline and star bar with a pulsing marker, and any other value shows the
 * thanks header, star icon, rating text, message and two buttons. The rating bar's change callback
 * is the one place that moves the view from the first state to the second: it stops the pulse,
 * stores the index, swaps header visibility and rewrites texts, margins and button labels.
 * onMeasure and onLayout then read selectedIndex to decide which children to size, stack and
 * position, so the callback must update selectedIndex before the next layout pass.
 */
package app.rating

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.ui.DismissCallbackDialog
import app.ui.support.applyBorder
import app.ui.support.applyGradientBackground
import app.ui.support.applyTextBorder
import app.ui.support.createImageView
import app.ui.support.createTextView
import app.ui.support.createView
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getStringRes
import app.ui.support.horizontalMargin
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.R

/**
 * A view that asks the user for an app rating.
 *
 * At first it shows a header, a headline and a star rating bar with a pulsing hint.
 * Once a rating is picked, it switches to a second layout with an icon for the rating,
 * a rating text, a message and two buttons whose texts depend on whether the rating index is at most 3.
 *
 * @param context the context to create the view with
 */
class RatingLayout(
  context: Context
) : DismissCallbackDialog(context) {

  /**
   * Six star images, picked by selectedIndex in the rating callback, so index 5 shows ic_star_5.
   */
  private val starDrawables = arrayOf(
    R.drawable.ic_star_0, R.drawable.ic_star_1,
    R.drawable.ic_star_2, R.drawable.ic_star_3,
    R.drawable.ic_star_4, R.drawable.ic_star_5)

  /**
   * Also indexed by selectedIndex, with six entries. Index 0 maps to the "none" text.
   */
  private val ratingTexts = arrayOf(
    R.string.review_rating_none,
    R.string.review_rating_1_star, R.string.review_rating_2_star,
    R.string.review_rating_3_star, R.string.review_rating_4_star,
    R.string.review_rating_5_star,
  )

  /**
   * Header background for the prompt state; only the index 0 branch of onLayout positions it, and
   * onMeasure counts its height only in that state.
   */
  private val promptContainer = createView(
    MATCH_PARENT, dpToPx(97), init = {
      setBackgroundResource(R.drawable.bg_review_prompt)
    }, applyLayoutParams = true
  )

  /**
   * Header background for the result state, made visible by the rating callback and pinned to the
   * top-left in onLayout.
   */
  private val thanksContainer = createView(
    MATCH_PARENT, dpToPx(59), init = {
      setBackgroundResource(R.drawable.bg_review_thanks)
    }, applyLayoutParams = true
  )

  /**
   * Left without an image until a rating is picked, when it receives the matching star drawable
   * and end-aligned margins.
   */
  private val iconView = createImageView(init = {
    setMarginsWithDefaults(top = dpToPx(16))
  })
  private val titleView = createTextView(init = {
    setMarginsWithDefaults(top = dpToPx(24))
    setText(R.string.review_title)
    setTextColor(Color.WHITE)
    setTextSize(20f)
    setFontWeight(600)
  })

  private val headlineView = createTextView(init = {
    setMarginsWithDefaults(dpToPx(26), dpToPx(16), dpToPx(26))
    text = context.getString(R.string.review_headline, getStringRes(R.string.app_name))
    setTextColor(Color.WHITE)
    setTextSize(16f)
    gravity = Gravity.CENTER
    setLineSpacing(dpToPxFloat(4), 1f)
  })

  /**
   * 0 means no rating yet; onMeasure and onLayout branch on whether it equals 0.
   */
  var selectedIndex = INITIAL_INDEX
  /**
   * Set from rateButton's init block and cancelled by the rating callback, so the pulse runs from
   * construction until the first rating.
   */
  private var pulseAnimator: ObjectAnimator? = null

  /**
   * The change callback reads rateButton, subtitleView, messageView and actionButton, which are
   * declared further down; it touches them only when a rating change is reported.
   */
  private val ratingBar: RatingBar = RatingBar(context).apply {
    layoutParams = ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    setMarginsWithDefaults(top = dpToPx(16), bottom = dpToPx(26))
    numStars = 5
    // Added explicitly so the bar is a child that onMeasure and onLayout handle.
    this@RatingLayout.addView(this)
    // it is the new rating index; with 4 the icon becomes ic_star_4, the subtitle the 4-star text
    // and the action button the store label.
    setOnRatingChange {
      // The pulse is cancelled before the marker is hidden, so the infinite animation does not
      // keep running on a view that is gone.
      pulseAnimator?.cancel()
      rateButton.visibility = View.GONE
      selectedIndex = it
      promptContainer.visibility = View.GONE
      thanksContainer.visibility = View.VISIBLE
      iconView.apply {
        setImageResource(starDrawables[selectedIndex])
        setMarginsWithDefaults(top = dpToPx(10), right = dpToPx(12))
      }
      // The title moves to a start-aligned position below the thanks header, replacing its centred
      // prompt-state margin.
      titleView.setMarginsWithDefaults(left = dpToPx(26), top = dpToPx(90))
      headlineView.apply {
        setMarginsWithDefaults(dpToPx(26), dpToPx(10), dpToPx(26))
        text = this@RatingLayout.context.getString(
          R.string.review_prompt,
          this@RatingLayout.getStringRes(R.string.app_name)
        )
        gravity = Gravity.START
        setTextColor(this@RatingLayout.getColorCompat(R.color.label_light_mono))
      }
      ratingBar.apply {
        setMarginsWithDefaults(top = dpToPx(10))
      }
      subtitleView.setText(ratingTexts[selectedIndex])
      // Ratings 1 to 3 lead to the feedback text and button, while 4 and 5 lead to the store text
      // and button; for example 3 gives review_no and btn_feedback.
      val belowThreshold = selectedIndex <= 3
      messageView.apply {
        if (belowThreshold) {
          text = this@RatingLayout.context.getString(
            R.string.review_no,
            this@RatingLayout.getStringRes(R.string.app_name)
          )
        } else {
          text = this@RatingLayout.context.getString(R.string.review_yes)
        }
      }
      actionButton.apply {
        if (belowThreshold) setText(R.string.btn_feedback)
        else setText(R.string.menu_action_store)
      }
    }
  }
  /**
   * Pulsing marker drawn over the last star in the prompt state; each 1000 ms cycle scales it from
   * 1 to 1.5 and fades alpha from 1 to 0.3, repeating until the rating callback cancels it.
   */
  private val rateButton = createView(dpToPx(34), dpToPx(34), init = {
    applyBorder(dpToPxFloat(18), dpToPx(1.5), 8, getColorCompat(R.color.label_light_prim), null)
    pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
      this,
      PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f),
      PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f),
      PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f)
    )
    pulseAnimator?.duration = 1000
    pulseAnimator?.repeatCount = ValueAnimator.INFINITE
    pulseAnimator?.start()
  }, applyLayoutParams = true)
  /**
   * Receives the rating text from ratingTexts in the callback and sits below the rating bar in the
   * result state.
   */
  private val subtitleView = createTextView(init = {
    setMarginsWithDefaults(dpToPx(26), top = dpToPx(16))
    setTextColor(Color.WHITE)
    setTextSize(20f)
    setFontWeight(600)
  })
  /**
   * Its initial text is overwritten by the callback with either the review_no or the review_yes
   * text depending on the rating.
   */
  private val messageView = createTextView(init = {
    setMarginsWithDefaults(dpToPx(26), dpToPx(4), dpToPx(26))
    setTextColor(getColorCompat(R.color.label_light_mono))
    setTextSize(16f)
    text = context.getString(R.string.review_no, getStringRes(R.string.app_name))
    setLineSpacing(dpToPxFloat(4), 1f)
  })
  /**
   * Left-hand button of the bottom row; its width is forced to half the remaining width in
   * onMeasure, and clicks go through a debounced NotNowClickListener.
   */
  private val notNowButton = createTextView(MATCH_PARENT, dpToPx(44), init = {
    setMargins(dpToPx(26), dpToPx(16), dpToPx(16), dpToPx(26))
    val color = getColorCompat(R.color.label_light_inv)
    setTextColor(color)
    setTextSize(18f)
    setText(R.string.btn_subscribe)
    gravity = Gravity.CENTER
    setFontWeight(600)
    isAllCaps = true
    applyTextBorder(dpToPxFloat(20), null, borderWidth = dpToPx(1.5), borderColor = color)
    setOnDebouncedClickListener(NotNowClickListener(this@RatingLayout))
  })

  /**
   * Its label starts as btn_feedback and is switched to the store label by the callback for
   * ratings above 3; clicks go to a debounced FeedbackOrStoreClickListener.
   */
  private val actionButton = createTextView(MATCH_PARENT, dpToPx(44), init = {
    setMarginsWithDefaults(right = dpToPx(26))
    setTextColor(Color.WHITE)
    setTextSize(18f)
    setText(R.string.btn_feedback)
    gravity = Gravity.CENTER
    setFontWeight(600)
    isAllCaps = true
    setFontWeight(600)
    val colors = context.resources.getIntArray(R.array.gradient_colors_alternate)
    applyGradientBackground(dpToPxFloat(20), colors)
    setOnDebouncedClickListener(FeedbackOrStoreClickListener(this@RatingLayout, context))
  })

  /**
   * Gives the dialog a solid background with 20 dp rounded corners.
   */
  init {
    background = GradientDrawable().apply {
      setColor(getColorCompat(R.color.bg_light_dialog))
      cornerRadius = dpToPxFloat(20)
    }
  }

  /**
   * Children are placed top to bottom, each one's top taken from the previous view's bottom plus
   * its own top margin; views not named in the active branch are not positioned in that pass.
   */
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    when (selectedIndex) {
      0 -> {
        promptContainer.layoutAtStart(margin = 0, top = 0)
        titleView.layoutWithGravity(0, promptContainer.bottom + titleView.marginTop, Gravity.CENTER_HORIZONTAL)
        headlineView.layoutWithGravity(0, titleView.bottom + headlineView.marginTop, Gravity.CENTER_HORIZONTAL)
        ratingBar.layoutWithGravity(0, headlineView.bottom + ratingBar.marginTop, Gravity.CENTER_HORIZONTAL)
        // Aligns the marker's right edge with the bar's right edge; with the bar ending at 300 px
        // and a 102 px marker, its left edge is at 198 px.
        rateButton.layoutWithGravity(ratingBar.right - rateButton.measuredWidth, ratingBar.top, Gravity.START)
      }
      else -> {
        thanksContainer.layoutAtStart(margin = 0, top = 0)
        // Icon goes to the top end corner, inset by its right and top margins.
        iconView.layoutWithGravity(iconView.marginRight, iconView.marginTop, Gravity.END)
        titleView.layoutWithGravity(titleView.marginLeft, titleView.marginTop, Gravity.START)
        headlineView.layoutWithGravity(
          headlineView.marginLeft,
          titleView.bottom + headlineView.marginTop,
          Gravity.START
        )
        ratingBar.layoutWithGravity(0, headlineView.bottom + ratingBar.marginTop, Gravity.CENTER_HORIZONTAL)
        subtitleView.layoutWithGravity(subtitleView.marginLeft, ratingBar.bottom + subtitleView.marginTop, Gravity.START)
        messageView.layoutWithGravity(messageView.marginLeft, subtitleView.bottom + messageView.marginTop, Gravity.START)
        notNowButton.layoutWithGravity(notNowButton.marginLeft, messageView.bottom + notNowButton.marginTop, Gravity.START)
        // The action button sits on the same row as the not-now button, aligned to the end and
        // sharing its top.
        actionButton.layoutWithGravity(actionButton.marginRight, notNowButton.top, Gravity.END)
      }
    }
  }

  /**
   * Most children are measured without regard to margins, while the two text blocks get their
   * margins subtracted so their wrapped text fits inside them.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    for (e in children.filter {
      it != headlineView && it != messageView && it != actionButton && it != notNowButton
    }) {
      measureChild(e, widthMeasureSpec, heightMeasureSpec)
    }
    measureChildWithMargins(headlineView, widthMeasureSpec, 0, heightMeasureSpec, 0)
    measureChildWithMargins(messageView, widthMeasureSpec, 0, heightMeasureSpec, 0)
    val buttonMargins = actionButton.horizontalMargin + notNowButton.horizontalMargin
    // Both buttons share the remaining width equally
    val buttonScreenDimen = (View.MeasureSpec.getSize(widthMeasureSpec) - buttonMargins) / 2
    // EXACTLY forces both buttons to that width regardless of their text.
    val buttonSpec = View.MeasureSpec.makeMeasureSpec(buttonScreenDimen, View.MeasureSpec.EXACTLY)
    measureChild(notNowButton, buttonSpec, heightMeasureSpec)
    measureChild(actionButton, buttonSpec, heightMeasureSpec)
    // The action button is left out of both sums because it shares a row with the not-now button.
    // The thanks container is also left out, because in the result state the title's top margin
    // already covers that space.
    val sumHeight = if (selectedIndex == 0) {
      sequenceOf(promptContainer, titleView, headlineView, ratingBar).sumOf { it.getOuterHeight() }
    } else {
      sequenceOf(titleView, headlineView, ratingBar, subtitleView, messageView, notNowButton).sumOf { it.getOuterHeight() }
    }
    // resolveSize takes sumHeight when the height spec is UNSPECIFIED, the smaller of the two when
    // it is AT_MOST, and the spec size when it is EXACTLY.
    setMeasuredDimension(widthMeasureSpec, View.resolveSize(sumHeight, heightMeasureSpec))
  }

  companion object {
    /**
     * Matches the 0 branch in onMeasure and onLayout, the state before any rating is picked.
     */
    const val INITIAL_INDEX = 0
  }
}
