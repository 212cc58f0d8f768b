/*
 * Lays out a full-height notification prompt with a close icon, title and subtitle at the top and
 * an action button pinned to the bottom with a footer below it. Between the two groups sit an
 * arrow and a three-line text block centred on it. Every child is created in init and kept in a
 * field, because onLayout positions each one individually rather than stacking them. onMeasure
 * measures all children against the incoming specs. onLayout anchors the top group and the bottom
 * group first, then places the arrow and the text block, which depend on both groups already being
 * placed.
 */
package app.generation.result

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.ui.createLabel
import app.ui.support.applyRipple
import app.ui.support.createImageView
import app.ui.support.createTextView
import app.ui.support.dpToPx
import app.ui.support.getCenterY
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setGradientFromResources
import app.ui.support.setMargins
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.ui.main.MainActivity
import app.util.MathUtils
import androidx.core.content.ContextCompat
import com.cydetro.ralnerix.R
import viewutil.ChildViewIterable
import app.widget.TextViewHolder

@SuppressLint("ViewConstructor")
open class PromoDetailLayout(context: Context) : BaseGeneratingLayout(context) {

    val heroImage: AppCompatImageView
    val titleView: TextViewHolder
    val subtitleView: TextViewHolder
    val arrowImage: AppCompatImageView
    val priceView: TextViewHolder
    val headlineView: TextViewHolder
    val countView: TextViewHolder
    val actionButton: TextViewHolder
    val footerView: TextViewHolder

    init {
        heroImage = createImageView(this, dpToPx(44), dpToPx(44)) {
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.ic_close_secondary)
            applyRipple()
            setOnDebouncedClickListener { invokeDismissCallback() }
        }

        titleView = createTextView(this, -1, -2) {
            // The title is laid out at its own top margin, not below the close icon; the 48dp side
            // margins keep its centred text clear of the 44dp close icon sharing that row.
            setMargins(dpToPx(48), dpToPx(2), dpToPx(48), 0)
            setTextColor(-1)
            textSize = 18f
            setFontWeight(600)
            gravity = 17
        }

        subtitleView = createTextView(this, -1, -2) {
            setMargins(dpToPx(48), 0, dpToPx(48), 0)
            setTextColor(-1)
            textSize = 12f
            setFontWeight(400)
            gravity = 17
        }

        arrowImage = createImageView(this) {
            setImageResource(R.drawable.ic_arrow_down)
        }

        priceView = createTextView(this) {
            setText(R.string.premium_price)
            textSize = 24f
            setFontWeight(700)
            setGradientFromResources(R.array.primary_text_gradient, R.array.primary_text_gradient_positions)
        }

        headlineView = createTextView(this) {
            setText(R.string.premium_title)
            textSize = 24f
            setFontWeight(700)
            setGradientFromResources(R.array.primary_text_gradient, R.array.primary_text_gradient_positions)
        }

        countView = createTextView(this) {
            setMarginsWithDefaults(
                top = dpToPx(4)
            )
            // The string's format argument is filled with the literal 10.
            text = context.getString(R.string.premium_unlock_count, 10)
            setTextColor(-1)
            textSize = 18f
            setFontWeight(600)
        }

        actionButton = createLabel(this, R.string.notify_user, 0).apply {
            setMarginsWithDefaults(
                leading = dpToPx(16),
                trailing = dpToPx(16),
                bottom = dpToPx(80)
            )
            setOnDebouncedClickListener {
                // With as?, any host other than MainActivity skips the permission branch entirely.
                val activity = context as? MainActivity
                // The launcher runs only on API 33 and up, when POST_NOTIFICATIONS is not granted
                // and no rationale is due. The dismiss callback always
                // runs afterwards, whether or not the launcher was started.
                if (activity != null
                    && Build.VERSION.SDK_INT >= 33
                    && ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.POST_NOTIFICATIONS"
                    ) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(
                        "android.permission.POST_NOTIFICATIONS"
                    )
                ) {
                    activity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
                }
                invokeDismissCallback()
            }
        }

        footerView = createTextView(this, -1, -2) {
            setMarginsWithDefaults(
                leading = dpToPx(16),
                top = dpToPx(20),
                trailing = dpToPx(16)
            )
            setText(R.string.we_will_notify_you)
            setTextColor(-1)
            textSize = 12f
            setFontWeight(400)
            gravity = 17
        }
    }

    override fun onLayout(p0: Boolean, p1: Int, p2: Int, p3: Int, p4: Int) {
        var leading: Int
        var top: Int

        val heroParams = heroImage.layoutParams as? ViewGroup.MarginLayoutParams
        leading = heroParams?.leftMargin ?: 0
        top = heroParams?.topMargin ?: 0
        heroImage.layoutWithGravity(leading, top, 8388611)

        val titleParams = titleView.layoutParams as? ViewGroup.MarginLayoutParams
        leading = titleParams?.leftMargin ?: 0
        top = titleParams?.topMargin ?: 0
        titleView.layoutWithGravity(leading, top, 8388611)

        val subtitleParams = subtitleView.layoutParams as? ViewGroup.MarginLayoutParams
        leading = subtitleParams?.leftMargin ?: 0
        top = titleView.bottom + (subtitleParams?.topMargin ?: 0)
        subtitleView.layoutWithGravity(leading, top, 8388611)

        // The action button sits at the bottom of the layout
        val buttonParams = actionButton.layoutParams as? ViewGroup.MarginLayoutParams
        leading = buttonParams?.leftMargin ?: 0
        // p4 - p2 is this view's height, so subtracting the button's outer height pins the button
        // to the bottom edge; the arrow position below depends on this top value.
        top = p4 - p2 - actionButton.getOuterHeight()
        actionButton.layoutWithGravity(leading, top, 8388611)

        val footerParams = footerView.layoutParams as? ViewGroup.MarginLayoutParams
        leading = footerParams?.leftMargin ?: 0
        // The footer follows the button's bottom rather than the top-down flow, so it sits in the
        // space left beneath the pinned button.
        top = actionButton.bottom + (footerParams?.topMargin ?: 0)
        footerView.layoutWithGravity(leading, top, 8388611)

        // Place the arrow 60% of the way through the free space between the close button and the action button
        val arrowTop = heroImage.bottom +
            (actionButton.top - heroImage.bottom - arrowImage.getOuterHeight()) * 0.6f
        val arrowParams = arrowImage.layoutParams as? ViewGroup.MarginLayoutParams
        leading = arrowParams?.leftMargin ?: 0
        // Example: a close icon bottom of 88, a button top of 1288 and an arrow height of 40 give
        // a free span of 1160, so arrowTop = 88 + 696 = 784 before rounding; gravity 1 centres the
        // arrow horizontally.
        arrowImage.layoutWithGravity(leading, MathUtils.roundToPx(arrowTop), 1)

        // Center the text block vertically on the arrow
        top = arrowImage.getCenterY()
        // The block height sums the outer heights of all three texts, and halving it uses integer
        // division. With heights of 64, 64 and 50 and an arrow centre of 804, the price text
        // starts at 804 - 89 = 715.
        val blockHeight = priceView.getOuterHeight() + headlineView.getOuterHeight() + countView.getOuterHeight()
        leading = 0
        top -= blockHeight / 2
        priceView.layoutWithGravity(leading, top, 1)
        // Headline and count are placed at the previous view's bottom, so only the price position
        // depends on the arrow.
        headlineView.layoutWithGravity(leading, priceView.bottom, 1)
        countView.layoutWithGravity(leading, headlineView.bottom, 1)
    }

    override fun onMeasure(p0: Int, p1: Int) {
        for (child in ChildViewIterable(this)) {
            measureChildWithMargins(child, p0, 0, p1, 0)
        }
        // The incoming values are reported as this view's size unchanged. The children's sizes do
        // not affect this view's own measurement, and onLayout positions them against whatever
        // height results.
        setMeasuredDimension(p0, p1)
    }
}
