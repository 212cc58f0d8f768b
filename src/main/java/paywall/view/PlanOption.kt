package paywall.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.setFontWeight
import com.cydetro.ralnerix.R

/** One Alipay plan card (week or quarter): its name over its price, outlined when selected. */
class PlanOption(context: Context, val type: PlanType) : LinearLayout(context) {

    enum class PlanType(val titleRes: Int, val price: String) {
        WEEK(R.string.plan_week, "22"),
        QUARTER(R.string.plan_quarter, "88"),
    }

    private val priceView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // A fixed 132 × 112 dp card; MarginLayoutParams lets the parent add margins.
        layoutParams = MarginLayoutParams(dpToPx(132), dpToPx(112))
        addView(TextView(context).apply {
            setText(type.titleRes)
            textSize = 15f
            setTextColor(getColorCompat(R.color.colorClassic66))
        })
        addView(priceView.apply {
            textSize = 28f
            setFontWeight(600)
            setTextColor(Color.WHITE)
        })
        val radius = dpToPxFloat(16)
        // StateListDrawable uses the first state that matches, so the selected state must come
        // before the empty catch-all.
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                cornerRadius = radius
                setColor(getColorCompat(R.color.paywall_plan_fill))
                setStroke(dpToPx(2), getColorCompat(R.color.colorVipStart))
            })
            addState(intArrayOf(), GradientDrawable().apply {
                cornerRadius = radius
                setColor(getColorCompat(R.color.paywall_plan_fill))
            })
        }
    }

    /**
     * The price view stays empty until this is called; the price is formatted through
     * R.string.plan_price.
     */
    fun setPrice(price: String) {
        priceView.text = context.getString(R.string.plan_price, price)
    }
}
