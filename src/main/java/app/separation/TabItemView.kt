/*
 * A selectable card row for one separation mode. It shows the mode's track names as a title, a
 * track-count subtitle, a lock icon for fast modes while the user is not VIP, and a gradient mark
 * on the start edge while selected. Selection is shared through the activity-scoped
 * SeparationViewModel: a click writes this row's index into styleIndex, and each row observing
 * styleIndex selects itself when the value equals its own index. Rows match nothing until bind
 * sets item and selectedIndex, which start null.
 */
package app.separation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.lifecycle.ViewModelLazy

import app.recordings.SeparationMode

import app.ui.support.DrawableUtils
import app.ui.support.createRipple
import app.ui.support.selectorOf
import app.ui.support.LifecycleViewGroup
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.getStringRes
import app.ui.support.imageView
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.ui.support.view

import app.billing.subs.VipStatus

import app.media.openVipGuide
import app.media.setValueOnMainThread
import com.cydetro.ralnerix.R

internal class TabItemView(context: Context) : LifecycleViewGroup(context) {
    /**
     * The radii array holds x/y pairs for top-left, top-right, bottom-right and bottom-left, so
     * only the two left corners are rounded at 16dp.
     */
    val divider = view(dpToPx(22), ViewGroup.LayoutParams.MATCH_PARENT, this, {
        val radius = dpToPxFloat(16)
        background = GradientDrawable().apply {
            setCornerRadii(floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius))
            setColors(intArrayOf(getColorCompat(R.color.separation_mode_mark_start), getColorCompat(R.color.separation_mode_mark_end)))
            orientation = GradientDrawable.Orientation.BOTTOM_TOP
        }
        isVisible = false
    }, true)
    val titleView = textView {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(18), right = dpToPx(16))
        // The empty state set matches every state, so it must come after state_selected: selected
        // rows use text_dark and all others use status_done_text.
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(getColorCompat(R.color.text_dark), getColorCompat(R.color.status_done_text))
            )
        )
        setTextSize(16f)
        setFontWeight(600)
    }
    val subtitleView = textView {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(6), bottom = dpToPx(18))
        setTextColor(getColorCompat(R.color.separation_mode_subtitle))
        setTextSize(12f)
        setFontWeight(400)
    }
    val iconView = imageView {
        setMarginsWithDefaults(right = dpToPx(27))
        setImageResource(R.drawable.ic_separation_lock)
    }


    private var item: SeparationMode? = null
    private var selectedIndex: Int? = null
    /**
     * The context must be a ComponentActivity, or this cast throws. Using the activity's store
     * gives every row the same SeparationViewModel and styleIndex.
     */
    private val viewModelDelegate = (context as ComponentActivity).let { hostActivity ->
        ViewModelLazy(
            SeparationViewModel::class,
            { hostActivity.viewModelStore },
            { hostActivity.defaultViewModelProviderFactory },
            { hostActivity.defaultViewModelCreationExtras }
        )
    }
    private val viewModel: SeparationViewModel by viewModelDelegate

    init {
        val radius = dpToPxFloat(16)
        val selectedDrawable = GradientDrawable().apply {
            setColor(getColorCompat(R.color.input_fill))
            cornerRadius = radius
        }
        val selectedRipple = DrawableUtils.createRipple(selectedDrawable, context, radius)
        val normalDrawable = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = radius
        }
        // Both layers use the same 16dp radius, so the ripple matches the card's rounded shape in
        // either state.
        background = DrawableUtils.selectorOf(this, selectedRipple, DrawableUtils.createRipple(normalDrawable, context, radius))

        setOnDebouncedClickListener {
            // Fast modes are VIP only; other users are sent to the VIP guide
            if (item?.fastMode == true && VipStatus.isVip().not()) {
                openVipGuide("Separation")
            } else {
                // Writing the index reaches every row observing styleIndex, this one included, and
                // each updates isSelected.
                setValueOnMainThread(viewModel.styleIndex, selectedIndex)
            }
        }
    }

    override fun setupViews() {
        // Only a true emission recomputes the icon, using the same condition as bind.
        VipStatus.vipLiveData.observe(this) {
            if (it) {
                iconView.isVisible = item?.fastMode == true && VipStatus.isVip().not()
            }
        }

        viewModel.styleIndex.observe(this) { select ->
            isSelected = select == selectedIndex
        }

    }

    fun bind(index: Int, data: SeparationMode) {
        selectedIndex = index
        this.item = data
        // joinToString uses ", " by default, so tracks named Vocals and Drums give "Vocals,
        // Drums".
        titleView.text = data.tracks.joinToString { getStringRes(it.nameRes) }
        subtitleView.text = context.getString(R.string.separation_mode_track_count, data.tracks.size)
        // Reads the current value directly so a newly bound row shows the right state before any
        // further change.
        isSelected = viewModel.styleIndex.value == index
        iconView.isVisible = data.fastMode && VipStatus.isVip().not()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        divider.layoutAtStart(0, 0)
        // Text starts after the divider's full outer width, even when the mark is hidden. The
        // title's top is just its own top margin.
        titleView.layoutWithGravity(divider.getOuterWidth() + titleView.marginLeft, titleView.marginTop, Gravity.START)
        subtitleView.layoutWithGravity(divider.getOuterWidth() + subtitleView.marginLeft, titleView.bottom + subtitleView.marginTop, Gravity.START)
        // Centres the icon vertically. For example, a height of 80px and an icon outer height of
        // 24px give a top of 28px.
        iconView.layoutWithGravity(iconView.marginRight, (bottom - top - iconView.getOuterHeight()) / 2, Gravity.END)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        // Width already used beside the title: the icon plus 22dp while the mark shows. Selection
        // therefore changes how wide the title may grow.
        val remainWidth = (iconView.getOuterWidth() + if (divider.isVisible) dpToPx(22) else 0)
        measureChildWithMargins(titleView, widthMeasureSpec, remainWidth, heightMeasureSpec, 0)
        measureChild(subtitleView, widthMeasureSpec, heightMeasureSpec)
        // The row is exactly as tall as the two text lines. The divider is measured to that
        // height, so the mark spans the whole card.
        val height = titleView.getOuterHeight() + subtitleView.getOuterHeight()
        measureChild(divider, widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        setMeasuredDimension(widthMeasureSpec, resolveSize(height, heightMeasureSpec))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Changing visibility changes the width reserved in onMeasure, so selecting a row can
        // rewrap its title.
        divider.isVisible = selected
    }
}
