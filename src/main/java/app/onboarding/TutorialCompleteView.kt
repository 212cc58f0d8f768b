/*
 * Final onboarding page: a title, a terms text with a link and a gradient continue button stacked
 * upward from the bottom. Tapping continue records a tracking event and sets show_guide, then
 * either replaces the activity content with the home screen for a VIP user or opens the VIP guide.
 * While attached the window background is a full image, reset to the default color at detach.
 */
package app.onboarding

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.analytics.AppsFlyerTracker
import app.billing.subs.VipStatus
import app.media.openVipGuide
import app.ui.LinkTextStyler
import app.ui.createLabel
import app.ui.drawable.ImageBackgroundDrawable
import app.ui.main.HomeContainerView
import app.ui.support.DrawableUtils
import app.ui.support.applyInsetsListenerFlags
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.ralnerix.R

open class TutorialCompleteView(context: Context) : ViewGroup(context) {
    val tvTitle: AppCompatTextView = textView(-1, -2, TitleTextStyle)

    val tvContent: AppCompatTextView =
        textView(-1, -2, LinkTextStyler(R.string.tutorial_terms, R.string.tutorial_terms_link)).apply {
            setMarginsWithDefaults(left = 30.dpToPx(), right = 30.dpToPx(), bottom = 86.dpToPx())
        }

    val btnContinue: TextView =
        createLabel(this, R.string.tutorial_continue, 54.dpToPx(), 10).apply {
            setMarginsWithDefaults(
                left = 48.dpToPx(),
                right = 48.dpToPx(),
                bottom = IntroPagerView.PAGER_HEIGHT
            )
            // Gradient colors come from a resource array and are drawn bottom-left to top-right
            // with 26dp rounded corners.
            val colors = this.context.resources.getIntArray(R.array.continue_button_gradient)
            val radius = 26.dpToPxFloat()
            DrawableUtils.setGradientBackground(
                this,
                radius,
                colors,
                GradientDrawable.Orientation.BL_TR
            )
            applyInsetsListenerFlags(7)
            setOnDebouncedClickListener {
                AppsFlyerTracker.trackEvent("Complete Tutorial")
                val mmkv = MMKV.defaultMMKV()
                // Stores show_guide as true in the default MMKV instance before any navigation.
                mmkv.putBoolean("show_guide", true)
                // If the context is not a MainActivity nothing navigates, though the event and
                // flag are already recorded.
                val activity = this@TutorialCompleteView.context as? MainActivity
                activity?.let {
                    // A null or false VIP value takes the non-VIP branch.
                    if (VipStatus.vipLiveData.value == true){
                        val container = HomeContainerView(this@TutorialCompleteView.context)
                        it.findViewById<ViewGroup>(
                            android.R.id.content
                        ).run {
                            // Clearing android.R.id.content removes the whole onboarding tree,
                            // which detaches this view and IntroPagerView and runs their window
                            // resets.
                            removeAllViews()
                            addView(container)
                        }
                    } else {
                        openVipGuide(it, "NewUserGuide", it.tutorialVipGuideLauncher)
                        // Zero enter and exit animations make the VIP guide appear with no
                        // transition.
                        it.overridePendingTransition(0, 0)
                    }
                }
            }
        }
    /**
     * Used as the style function for tvTitle; it sets margin, text, size, color and weight in one
     * place.
     */
    object TitleTextStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.gravity = Gravity.CENTER_HORIZONTAL
            view.setMarginsWithDefaults(bottom = (27).dpToPx())
            view.setText(R.string.tutorial_complete_title)
            view.textSize = 32f
            view.setTextColor(-1)
            view.setFontWeight(600)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The image must decode; a null bitmap throws at the !! below.
        val drawable = BitmapFactory.decodeResource(resources, R.drawable.tutorial_complete_background)
        // Hard cast: this view must be created with an Activity context.
        val window = (context as Activity).window
        window.setBackgroundDrawable(ImageBackgroundDrawable(drawable!!, true))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val window = (context as Activity).window
        window.setBackgroundDrawableResource(R.color.window_background)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Lays out bottom-up: the button at the bottom edge, the content above the button's top,
        // the title above the content's top, so each step needs the one before it.
        btnContinue.layoutWithGravity(0, b - t - btnContinue.getOuterHeight(), Gravity.CENTER_HORIZONTAL)
        val contentLeft = (tvContent.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
        tvContent.layoutWithGravity(contentLeft, btnContinue.top - tvContent.getOuterHeight(), Gravity.START)
        val titleLeft = (tvTitle.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
        tvTitle.layoutWithGravity(titleLeft, tvContent.top - tvTitle.getOuterHeight(), Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in this.children) {
            this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
