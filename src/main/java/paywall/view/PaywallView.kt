/*
 * Concrete paywall that offers a week plan and a quarter plan, builds all its children while it is
 * constructed, and measures and lays them out by hand. Tapping a plan calls selectPlan, which
 * switches the selection between the two options and sets currentProductId to an id chosen by a
 * flag in the default MMKV store. onLayout pins the close and restore controls to the top, stacks
 * the rest against the bottom edge, puts the two plans side by side below the header, and places
 * the two link texts in one row.
 */
package paywall.view

import android.animation.ObjectAnimator
import android.content.Context
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cydetro.ralnerix.R
import com.tencent.mmkv.MMKV
import app.ui.createLabel
import app.media.SpanUtils
import app.ui.support.ViewFactory
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.dpToPx
import app.ui.support.fillVerticalSpace
import app.ui.support.getCenterY
import app.ui.support.getColorCompat
import app.ui.support.getHalfMeasuredHeight
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.getStringRes
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import viewutil.ChildViewIterable
import app.widget.TextViewHolder
import kotlin.math.roundToInt

class PaywallView(context: Context) : BasePaywallView(context) {

    override val btnClose: AppCompatImageView = ViewFactory.imageView(this, CloseButtonInit)
    override val tvRestore: TextViewHolder = ViewFactory.textView(this, RestoreTextInit)
    val ivBadge: AppCompatImageView = ViewFactory.imageView(this, BadgeImageInit)
    val btnBack: TextViewHolder = ViewFactory.textView(this, TitleTextInit)
    val tvPrice: TextViewHolder = ViewFactory.textView(this, PriceTextInit)
    val sideMargin: Int = dpToPx(42)
    val headerView: FeatureListLayout
    val weekOption: PlanOption
    val quarterOption: PlanOption
    override val btnConfirm: TextView
    val tvTerms: TextViewHolder
    val tvPrivacy: TextViewHolder
    override val animator: ObjectAnimator

    /**
     * Set in init after the animator is created; no listener on this paywall's animator reads it.
     */
    override var animatorRepeatCount: Int

    /**
     * Reads the default MMKV instance on every access, so a changed flag takes effect at the next
     * selectPlan; a missing flag counts as false and selects the second id.
     */
    private val quarterPlanSKU: String
        get() = if (MMKV.defaultMMKV().getBoolean(
                "ALI__PAY_IS_USE_ONE_PENNEY",
                false
            )
        ) {
            "0_quarter_all_0.01_241224_su"
        } else {
            "0_quarter_all_88_241224_su"
        }

    /**
     * Uses the same flag lookup as quarterPlanSKU; init takes this value as the starting
     * currentProductId.
     */
    private val weekPlanSKU: String
        get() = if (MMKV.defaultMMKV().getBoolean(
                "ALI__PAY_IS_USE_ONE_PENNEY",
                false
            )
        ) {
            "0_week_all_0.01_241224_su"
        } else {
            "0_week_all_22_241224_su"
        }

    /**
     * Runs after the property initializers above. The animator is created last because
     * createConfirmAnimator reads btnConfirm, which stays null until it is assigned below.
     */
    init {
        val listLayout = FeatureListLayout(context)
        headerView = listLayout.also {
            it.layoutParams = MarginLayoutParams(-1, dpToPx(128))
            it.setMarginsWithDefaults(topMargin = dpToPx(30))
            addView(it)
        }

        val planWeek = PlanOption.PlanType.WEEK
        val optionWeek = PlanOption(context, planWeek)
        weekOption = optionWeek.also {
            // onLayout uses this 50 dp margin as the gap between the header's bottom and the week
            // option.
            it.setMarginsWithDefaults(topMargin = dpToPx(50))
            it.setPrice(planWeek.price)
            setOnDebouncedClickListener(it) { selectPlan(true) }
            addView(it)
        }

        val planQuarter = PlanOption.PlanType.QUARTER
        val optionQuarter = PlanOption(context, planQuarter)
        quarterOption = optionQuarter.also {
            // No top margin is set here, because onLayout centres this option on the week option's
            // vertical centre.
            it.setPrice(planQuarter.price)
            setOnDebouncedClickListener(it) { selectPlan(false) }
            addView(it)
        }

        val confirm = createLabel(this, R.string.paywall_confirm, dpToPx(54), 10).also {
            it.setMarginsWithDefaults(leftMargin = sideMargin, topMargin = dpToPx(56), rightMargin = sideMargin)
            val mainText = it.getStringRes(R.string.paywall_confirm)
            // The label reads the confirm string followed by this subtitle, which carries absolute
            // size 10 and font weight 400.
            val spanned = SpannableString(it.getStringRes(R.string.paywall_confirm_subtitle)).apply {
                SpanUtils.applyAbsoluteSize(this, 10f)
                SpanUtils.applyFontWeight(this, 400)
            }
            SpanUtils.setJoinedText(it, mainText, spanned)
        }
        btnConfirm = confirm

        tvTerms = ViewFactory.textView(this) {
            setMarginsWithDefaults(
                leftMargin = sideMargin,
                topMargin = dpToPx(30),
                bottomMargin = dpToPx(8)
            )
            setText(R.string.paywall_privacy)
            setTextSize(11f)
            setTextColor(getColorCompat(R.color.paywall_link_text))
            paint.setFlags(8)
            setOnDebouncedClickListener(this, ContextClickAction(context))
            applyInsetsListenerFlags(7)
        }

        // onLayout gives this view the top of tvTerms rather than using a top margin of its own.
        tvPrivacy = ViewFactory.textView(this) {
            setMarginsWithDefaults(rightMargin = sideMargin)
            setText(R.string.paywall_terms)
            setTextSize(11f)
            setTextColor(getColorCompat(R.color.paywall_link_text))
            paint.setFlags(8)
            setOnDebouncedClickListener(this, PrivacyLinkClick(context))
        }
        setBackgroundResource(R.drawable.paywall_background)
        // Starts with the week id but sets isSelected on neither option; only selectPlan sets both
        // flags together with the id.
        currentProductId = weekPlanSKU
        animator = createConfirmAnimator()
        animatorRepeatCount = 2
    }

    fun selectPlan(isWeek: Boolean) {
        val quarter = quarterOption
        val week = weekOption
        if (isWeek) {
            week.isSelected = true
            quarter.isSelected = false
            currentProductId = weekPlanSKU
        } else {
            week.isSelected = false
            quarter.isSelected = true
            currentProductId = quarterPlanSKU
        }
    }

    /**
     * Order matters here: the header must be laid out in the stack before the plan row reads
     * header.bottom, and terms must be laid out before tvPrivacy copies terms.top. The week option
     * is in the stack only to advance offset, and it is moved again afterwards.
     */
    final override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val week: View = weekOption
        val header: View = headerView
        val closeButton: View = btnClose
        val closeLeft =
            (closeButton.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
        val closeTop =
            (closeButton.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        layoutWithGravity(closeButton, closeLeft, closeTop, 8388611)
        val restore: View = tvRestore
        val restoreRight =
            (restore.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0
        layoutWithGravity(
            restore,
            restoreRight,
            getCenterY(closeButton) - getHalfMeasuredHeight(restore),
            8388613
        )
        val badge: View = ivBadge
        val back: View = btnBack
        val price: View = tvPrice
        val confirm: View = btnConfirm
        val terms: View = tvTerms
        val sequence = sequenceOf(badge, back, price, header, week, confirm, terms)
        val contentHeight = bottom - top
        fillVerticalSpace(sequence, contentHeight, true)
        var usedHeight = 0
        for (child in sequence) {
            usedHeight += child.getOuterHeight()
        }
        // This pushes the stack down by the spare height so that it ends at the bottom edge. For
        // example, with contentHeight 2000 and usedHeight 1400, offset starts at 600; each child
        // goes at its top margin plus offset, and offset then grows by that child's outer height.
        var offset = contentHeight - usedHeight
        // tvTerms is left out of this loop; afterwards offset points just below confirm, which is
        // where terms is placed.
        for (child in sequence.filter { it != terms }) {
            val childTop =
                (child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            layoutWithGravity(child, 0, childTop + offset, 1)
            offset += child.getOuterHeight()
        }
        val contentWidth = right - left - week.getOuterWidth()
        val quarter: View = quarterOption
        // For example, a 1080 px width minus a 400 px week option leaves 680, and minus a 400 px
        // quarter option leaves 280; 0.375 of that gives an inset of 105, which both options use
        // with opposite gravity values.
        val inset =
            ((contentWidth - quarter.getOuterWidth()) * 0.375).roundToInt()
        val headerBottom = header.bottom
        val weekTop = (week.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        layoutWithGravity(week, inset, headerBottom + weekTop, 8388611)
        layoutWithGravity(quarter, inset, getCenterY(week) - getHalfMeasuredHeight(quarter), 8388613)
        val termsLeft = (terms.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
        val termsTop = (terms.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        layoutWithGravity(terms, termsLeft, offset + termsTop, 8388611)
        val privacyRight =
            (tvPrivacy.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0
        layoutWithGravity(tvPrivacy, privacyRight, terms.top, 8388613)
    }

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured against the full parent specs with no space already used, less
        // only its own margins.
        for (view in ChildViewIterable(this)) {
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object
}
