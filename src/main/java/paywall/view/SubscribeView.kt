package paywall.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.billing.subs.ProductCompact
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.widget.TextViewHolder
import com.cydetro.ralnerix.R

/**
 * The Google Play VIP guide: feature cards, the two plans (first and second SKU of the catalog,
 * filled in by VipGuideActivity once Play returns their details), the confirm / free-trial /
 * subscribe buttons, restore, the renewal rule and the Terms / Privacy links.
 */
class SubscribeView(context: Context) : BasePaywallView(context) {

    /**
     * The 56 dp top padding keeps the column's content below the close and restore row, which is
     * laid out from 8 dp.
     */
    private val column = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(0, dpToPx(56), 0, dpToPx(16))
    }
    /**
     * Close and restore are children of this view, not of the column; onLayout places them over
     * the column's top.
     */
    override val btnClose: AppCompatImageView = ViewFactory.imageView(this, CloseButtonInit)
    override val tvRestore: TextViewHolder = ViewFactory.textView(this, RestoreTextInit)
    val title: TextViewHolder = ViewFactory.textView(column, TitleTextInit)
    val cards = PagerContainer(context).also {
        it.layoutParams = MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, dpToPx(220))
        it.setMarginsWithDefaults(topMargin = dpToPx(16))
        column.addView(it)
    }
    private val plans = LinearLayout(context).also { column.addView(it) }
    /**
     * Declared, and so added to plans, before planYearlyBox: the first plan is the left card.
     */
    val planMonthly: TextViewHolder = plan { selectPlan(true) }
    private val planYearlyBox = FrameLayout(context).also { plans.addView(it) }
    /**
     * Inside a FrameLayout so that badge, added after it, overlaps the card.
     */
    val planYearly: TextViewHolder = plan(planYearlyBox, YearlyPlanClick(this))
    val badge: TextViewHolder = ViewFactory.textView(planYearlyBox, GradientBadgeStyle).apply {
        setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(2))
    }
    /**
     * The corner radius of 27 dp is half the 54 dp height, giving round ends.
     */
    override val btnConfirm: TextViewHolder = ViewFactory.textView(column, dpToPx(280), dpToPx(54)) {
        setMarginsWithDefaults(topMargin = dpToPx(24))
        setText(R.string.purchase_continue)
        textSize = 17f
        setFontWeight(600)
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(getColorCompat(R.color.colorVipStart), getColorCompat(R.color.colorVipEnd))).apply { cornerRadius = dpToPxFloat(27) }
    }
    override val btnTryFree: TextViewHolder = link(R.string.subs_try_free, 15f, dpToPx(12))
    override val btnSubscribe: TextViewHolder = link(R.string.subs_subscribe_btn_text, 13f, dpToPx(4))
    override val tvRule: TextViewHolder = link(R.string.subs_rule, 11f, dpToPx(12)).apply {
        gravity = Gravity.CENTER
        setPadding(dpToPx(24), 0, dpToPx(24), 0)
    }
    private val links = LinearLayout(context).also { column.addView(it) }
    val tvPrivacy: TextViewHolder = link(R.string.paywall_privacy, 11f, dpToPx(8), links).apply { setOnDebouncedClickListener(ContextClickAction(context)) }
    val tvTerms: TextViewHolder = link(R.string.paywall_terms, 11f, dpToPx(8), links).apply {
        setMarginsWithDefaults(leftMargin = dpToPx(24))
        setOnDebouncedClickListener(PrivacyLinkClick(context))
    }
    /**
     * Assigned in init, after every view above exists.
     */
    override val animator: ObjectAnimator

    init {
        // Index 0 puts the column under the close and restore views, already added by their
        // initializers, so they draw on top and get touches first.
        addView(column, 0, MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT))
        setBackgroundResource(R.drawable.paywall_background)
        planMonthly.setText(R.string.subs_every_month)
        planYearly.setText(R.string.subs_every_year)
        // currentSku is set only by selectPlan, so after firstSku or secondSku change it must be
        // called again to pick them up.
        selectPlan(true)
        animator = createConfirmAnimator()
    }

    /**
     * Plan cards go in the plans row by default; 150 × 96 dp with 6 dp sides.
     */
    private fun plan(parent: android.view.ViewGroup = plans, onClick: (android.view.View) -> Unit): TextViewHolder =
        ViewFactory.textView(parent, dpToPx(150), dpToPx(96)) {
            setMarginsWithDefaults(leftMargin = dpToPx(6), topMargin = dpToPx(10), rightMargin = dpToPx(6))
            TitleTextStyle(this)
            // The selected state is listed first because the first matching state wins.
            background = StateListDrawable().apply {
                val radius = dpToPxFloat(16)
                addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                    cornerRadius = radius; setColor(getColorCompat(R.color.paywall_plan_fill)); setStroke(dpToPx(2), getColorCompat(R.color.colorVipStart))
                })
                addState(intArrayOf(), GradientDrawable().apply { cornerRadius = radius; setColor(getColorCompat(R.color.paywall_plan_fill)) })
            }
            setOnDebouncedClickListener(onClick)
        }

    private fun link(text: Int, size: Float, top: Int, parent: android.view.ViewGroup = column): TextViewHolder =
        ViewFactory.textView(parent) {
            setMarginsWithDefaults(topMargin = top)
            setText(text)
            textSize = size
            setTextColor(getColorCompat(R.color.paywall_link_text))
        }

    /** true: the first plan (and SKU) is the one confirm buys; false: the second. */
    fun selectPlan(first: Boolean) {
        planMonthly.isSelected = first
        planYearly.isSelected = !first
        // Parsed as else (secondSku ?: firstSku): with no second SKU, the second plan buys the
        // first SKU.
        currentSku = if (first) firstSku else secondSku ?: firstSku
    }

    /** The price Play gives for [sku]: the subscription's recurring price, the one-time price or the legacy sku price. */
    fun buildPriceLabel(sku: ProductCompact): CharSequence =
        sku.productDetails?.subscriptionOfferDetails?.lastOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
            ?: sku.productDetails?.oneTimePurchaseOfferDetails?.formattedPrice
            ?: sku.skuDetails?.price
            ?: context.getString(R.string.subs_price_loading)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing 0 as used space measures every child against the full size; they overlap and
        // onLayout places them.
        for (i in 0 until childCount) measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Only as tall as the column measured, from the top; nothing clips it to the bottom.
        column.layout(0, 0, r - l, column.measuredHeight)
        val closeTop = dpToPx(8)
        btnClose.layout(0, closeTop, btnClose.measuredWidth, closeTop + btnClose.measuredHeight)
        // Restore is centred on the close button: with close 48 px and restore 40 px, restoreTop
        // is 8 dp + 4 px.
        val restoreTop = closeTop + (btnClose.measuredHeight - tvRestore.measuredHeight) / 2
        // Right edge sits 16 dp from this view's right.
        val restoreRight = r - l - dpToPx(16)
        tvRestore.layout(restoreRight - tvRestore.measuredWidth, restoreTop, restoreRight, restoreTop + tvRestore.measuredHeight)
    }
}
