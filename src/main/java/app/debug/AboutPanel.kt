/*
 * Draws an about screen as a ViewGroup that places its children by hand: a logo at the start, a
 * centered title over a thin divider, then a centered column of unlock icon, heading, version text
 * and a full-width tap area. The unlocked flag links two click actions: UnlockClickAction sets it
 * and DebugEntryClickAction checks it when the tap area is clicked.
 */
package app.debug

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.getVersionName
import app.base.BaseApp
import app.media.FeatureFlags
import app.ui.BackgroundViewStyler
import app.ui.createImageButton
import app.ui.createSubtitle
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.imageView
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.onClick
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.ui.support.view
import com.cydetro.ralnerix.R

class AboutPanel(context: Context) : ViewGroup(context) {
    /**
     * No shown code sets this back to false once the icon has been tapped.
     */
    var unlocked = false
    private val iconView = createImageButton(resId = R.drawable.icon_logo)
    private val titleView = createSubtitle(resId = R.string.about_app_name)
    private val divider = view(ViewGroup.LayoutParams.MATCH_PARENT, 0.5.dpToPx(), this, BackgroundViewStyler, true)
    private val unlockIcon = imageView(init = {
        setImageResource(R.drawable.ic_not)
        setOnDebouncedClickListener(UnlockClickAction(this@AboutPanel))
    })
    private val infoView = textView(init = TitleStyle)
    private val subtitleView = textView(init = InfoTextStyle(context = context))
    // 调试入口：先点击图标解锁，再点击此区域打开调试页
    private val actionView = view(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, this, {
        setMarginsWithDefaults(top = 8.dpToPx())
        isEnabled = false
        onClick(DebugEntryClickAction(this@AboutPanel, context))
    }, true)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val iconViewParams = iconView.layoutParams as? ViewGroup.MarginLayoutParams
        iconView.layoutWithGravity(X = iconViewParams?.leftMargin ?: 0, Y = iconViewParams?.topMargin ?: 0, gravity = Gravity.START)
        titleView.layoutWithGravity(X = 0, Y = 0, gravity = Gravity.CENTER_HORIZONTAL)
        divider.layoutAtStart(X = 0, Y = titleView.bottom)
        val contentHeight = listOf<View>(titleView, unlockIcon, infoView, subtitleView).map { it.getOuterHeight() }.sum()
        // The leftover height is divided by 3.5 to get the gap above the icon. For example, a 700
        // px panel with 280 px of content gives (700 - 280) / 3.5 = 120, so the icon starts 120 px
        // below the title.
        val contentTop = (bottom - top - contentHeight) / 3.5F
        unlockIcon.layoutWithGravity(gravity = Gravity.CENTER_HORIZONTAL, X = 0, Y = titleView.bottom + contentTop.toInt())
        // Each child sits under the previous child's bottom plus its own top margin, or 0 if its
        // params carry no margins. These calls must stay in this order because each Y reads a
        // bottom set by the line above.
        infoView.layoutWithGravity(gravity = Gravity.CENTER_HORIZONTAL, X = 0, Y = unlockIcon.bottom + ((infoView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))
        subtitleView.layoutWithGravity(gravity = Gravity.CENTER_HORIZONTAL, X = 0, Y = infoView.bottom + ((subtitleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))
        actionView.layoutWithGravity(X = 0, Y = subtitleView.bottom + ((actionView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0), gravity = Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Used as infoView's init. It sets an 18 dp top margin and a 28 sp bold white heading from a
     * string resource.
     */
    object TitleStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setMarginsWithDefaults(top = 18.dpToPx())
            textView.setText(R.string.debug_panel)
            textView.textSize = 28F
            textView.setTextColor(Color.WHITE)
            textView.setFontWeight(weight = 700)
        }
    }

    /**
     * Used for subtitleView. It formats the info string with the version name read from the
     * BaseApp instance, not from the passed context, then sets 14 sp white text under an 8 dp
     * margin.
     */
    class InfoTextStyle(private val context: Context) : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setMarginsWithDefaults(top = 8.dpToPx())
            FeatureFlags.VERSION_NAME
            textView.text = context.getString(R.string.debug_info, getVersionName(context = BaseApp.getInstance()))
            textView.textSize = 14F
            textView.setTextColor(Color.WHITE)
        }
    }
}
