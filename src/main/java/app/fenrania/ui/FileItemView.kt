/*
 * Shows one recorded file as a row, with a white title and a secondary-coloured subtitle stacked
 * at the start and a delete icon centred vertically at the end. The row's height comes from the
 * two text views only. Tapping the icon deletes the file held in file and asks the hosting
 * activity's upload view to refresh.
 */
package app.fenrania.ui

import android.graphics.Color
import android.view.Gravity
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.core.view.updatePadding
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import app.record.RecordStorage
import app.ui.support.LifecycleViewGroup
import app.ui.support.applyRipple
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.halfMeasuredHeight
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.ui.support.updateMarginsRelative
import app.widget.TextViewHolder
import java.io.File

class FileItemView(context: android.content.Context) : LifecycleViewGroup(context) {
    /**
     * This must be set before the icon is tapped, because while it is null the delete click does
     * nothing.
     */
    var file: File? = null
    val titleView = textView {
        updateMarginsRelative(
            start = 16.dpToPx,
            top = 12.dpToPx
        )
        setTextColor(Color.WHITE)
        textSize = 14f
    }
    val subtitleView: TextViewHolder = textView {
        updateMarginsRelative(
            start = 16.dpToPx,
            top = 6.dpToPx,
            bottom = 12.dpToPx
        )
        setTextColor(getColorCompat(R.color.text_secondary))
        textSize = 12f
    }
    val iconView = imageView {
        val padding = 16.dpToPx
        updatePadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_keyframe_delete)
        applyRipple()
        setOnDebouncedClickListener {
            file?.let {
                RecordStorage.delete(it)
                // The as? cast does not throw: when the context is not a CustomVoiceActivity, the
                // file is still deleted but no refresh happens.
                val activity = context as? CustomVoiceActivity
                activity?.uploadView?.refreshContent()
            }
        }
    }

    override fun setupViews() {}

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layoutWithGravity(
            left = titleView.marginLeft,
            top = titleView.marginTop,
            horizontalGravity = Gravity.START
        )
        // The subtitle sits under the title, since its top is the title's bottom plus its own top
        // margin, so the title must be laid out first.
        subtitleView.layoutWithGravity(
            left = subtitleView.marginLeft,
            top = titleView.bottom + subtitleView.marginTop,
            horizontalGravity = Gravity.START
        )
        // This centres the icon vertically: half the row height minus half the icon's height, so a
        // 60 px row and a 48 px icon give a top of 30 − 24 = 6.
        iconView.layoutWithGravity(
            left = 0,
            top = (b - t) / 2 - iconView.halfMeasuredHeight,
            horizontalGravity = Gravity.END
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // Only the title and subtitle outer heights count here, so the icon never makes the row
        // taller.
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(titleView.outerHeight + subtitleView.outerHeight, heightMeasureSpec)
        )
    }
}
