/*
 * Dialog content with a title, a hint, a primary button and an underlined secondary link, stacked
 * top to bottom by onLayout in the order they were added. The primary button only dismisses, and
 * it gets its background only when setBtnColors is called. The link clears the recorded files and
 * dismisses. Then it either refreshes CustomVoiceActivity's upload view and posts
 * GuideState.GUIDE, or finishes any other activity.
 */
package app.fenrania.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.ui.DismissCallbackDialog
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundedBackground
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import androidx.appcompat.widget.AppCompatTextView
import app.record.RecordStorage
import java.io.File

// 获取语音引导布局
@SuppressLint("ViewConstructor")
class VoiceGuideLayout(context: Context) : DismissCallbackDialog(context) {
    /**
     * Kept as a field so that setBtnColors can style it after construction.
     */
    private val buttonView: AppCompatTextView

    init {
        // 标题View
        ViewFactory.textView(this, -2, -2, {
            setMarginsWithDefaults(
                dpToPx(20),
                dpToPx(48),
                dpToPx(20)
            )
            setText(R.string.talent_prompter)
            setTextColor(Color.WHITE)
            setTextSize(24f)
            setFontWeight(600)
        })

        // 说明View
        ViewFactory.textView(this, -2, -2, {
            setMarginsWithDefaults(
                dpToPx(48),
                dpToPx(16),
                dpToPx(48)
            )
            setText(R.string.voice_talent_prompter_hint2)
            setTextColor(Color.WHITE)
            setTextSize(16f)
            gravity = Gravity.CENTER
            setLineSpacing(dpToPxFloat(10), 1f)
        })

        buttonView = ViewFactory.textView(this, -1, dpToPx(44), {
            setMarginsWithDefaults(
                dpToPx(30),
                dpToPx(16),
                dpToPx(30)
            )
            setText(R.string.go_read)
            setTextColor(Color.WHITE)
            setTextSize(16f)
            gravity = Gravity.CENTER
            setFontWeight(600)
            // Drops the font's extra top and bottom padding, so the text centers within the fixed
            // 44dp height.
            includeFontPadding = false
            // Only dismisses; unlike the link below, it neither clears storage nor touches the
            // activity.
            setOnDebouncedClickListener {
                invokeDismissCallback()
            }
        })

        ViewFactory.textView(this, -2, -2, {
            // The only child given an explicit bottom margin, 30dp.
            setMargins(
                dpToPx(20),
                dpToPx(16),
                dpToPx(20),
                dpToPx(30)
            )
            setText(R.string.not_now)
            textSize = 16f
            setTextColor(Color.WHITE)
            paint.flags = Paint.UNDERLINE_TEXT_FLAG

            setOnDebouncedClickListener {
                // Clears the avatar subfolder and then the root before dismissing, the reverse of
                // UploadProgressView's retry, which dismisses first.
                RecordStorage.clear(File(RecordStorage.rootPath, "avatar"))
                RecordStorage.clear(File(RecordStorage.rootPath))
                invokeDismissCallback()
                // CustomVoiceActivity keeps running. Any other Activity is finished, and a context
                // that is not an Activity gets nothing beyond the clear and dismiss.
                when (context) {
                    is CustomVoiceActivity -> {
                        context.uploadView.refreshContent()
                        // postValue hands the value to the main thread later, so observers see
                        // GUIDE only after this click handler returns.
                        context.viewModel.guideState.postValue(GuideState.GUIDE)
                    }

                    else -> (context as? Activity)?.finish()
                }
            }
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Same stacking as UploadProgressView: each child's y is the earlier children's outer
        // heights plus its own top margin.
        var top = 0
        for (view in children) {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            view.layoutWithGravity(y = (params?.topMargin ?: 0) + top)
            top += view.getOuterHeight()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (view in children) {
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Unlike UploadProgressView's fixed 90dp allowance, the height here is the sum of every
        // child's outer height. For example, children of 80, 60, 60 and 50px ask for 250px before
        // resolveSize limits it.
        var totalHeight = 0
        for (view in children) {
            totalHeight += view.getOuterHeight()
        }
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(totalHeight, heightMeasureSpec))
    }

    /**
     * Gives the primary button a rounded background from the given colors, with a 22dp radius that
     * is half its 44dp height.
     */
    fun setBtnColors(res: IntArray) {
        buttonView.setRoundedBackground(dpToPxFloat(22), res)
    }
}
