/*
 * Builds a vertically stacked upsell panel for a dismissable dialog: a close icon, a title, a
 * description, an upgrade button and an underlined close link, all created in init. onMeasure
 * measures each child with its margins and sums their outer heights. onLayout then places the
 * children top to bottom in creation order, so the order in init is the visual order. The upgrade
 * button starts saving through the hosting GenerationResultActivity, and on older Android versions
 * it first passes the storage permission to resultLauncher.
 */
package app.generation.result

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.media.hasPermission
import app.media.loadImageResource
import app.ui.DismissCallbackDialog
import app.ui.support.applyOutline
import app.ui.support.applyRipple
import app.ui.support.createImageView
import app.ui.support.createTextView
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMargins
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import viewutil.ChildViewIterable
import com.cydetro.ralnerix.R

class PromoBannerLayout(context: Context) : DismissCallbackDialog(context) {

    init {
        // The close icon gets no margins, so it sits at the top-left corner, and tapping it only
        // runs the dismiss callback.
        createImageView(this, dpToPx(52), dpToPx(52)) {
            scaleType = ImageView.ScaleType.CENTER
            loadImageResource(R.drawable.ic_cross_c01)
            applyRipple()
            setOnDebouncedClickListener { invokeDismissCallback() }
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 1 centres lines horizontally, and
        // colour -1 is opaque white.
        createTextView(this, -1, -2) {
            setMarginsWithDefaults(
                leading = dpToPx(32),
                top = dpToPx(4),
                trailing = dpToPx(32)
            )
            setText(R.string.premium_control)
            textSize = 24f
            gravity = 1
            setFontWeight(600)
            setTextColor(-1)
        }

        createTextView(this, -1, -2) {
            setMarginsWithDefaults(
                leading = dpToPx(32),
                top = dpToPx(16),
                trailing = dpToPx(32)
            )
            setPadding(0, dpToPx(8), 0, dpToPx(8))
            setText(R.string.premium_control_desc)
            textSize = 16f
            gravity = 1
            setTextColor(-1)
        }

        createTextView(this, -1, dpToPx(44)) {
            setMarginsWithDefaults(
                leading = dpToPx(30),
                top = dpToPx(16),
                trailing = dpToPx(30)
            )
            setText(R.string.upgrade_to_premium)
            textSize = 16f
            gravity = 17
            setTextColor(-1)
            setFontWeight(600)
            val colors = context.resources.getIntArray(R.array.blue_gradient)
            applyOutline(dpToPxFloat(22), colors)
            setOnDebouncedClickListener {
                // The cast requires a GenerationResultActivity host. On API 29 and above the
                // permission check result is ignored and saving starts immediately; below it, a
                // missing permission goes to resultLauncher instead.
                val activity = context as GenerationResultActivity
                // Remember that a save was requested, so it can continue after the permission prompt
                activity.viewModel.value.saveRequested = true
                val hasPermission = activity.hasPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                if (Build.VERSION.SDK_INT < 29 && !hasPermission) {
                    activity.resultLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE")
                } else {
                    activity.viewModel.value.saveFile(SaveFileCallback(activity), activity)
                }
            }
        }

        createTextView(this, -1, -2) {
            setMargins(dpToPx(30), dpToPx(12), dpToPx(30), dpToPx(30))
            setText(R.string.close_without_upgrade)
            textSize = 16f
            gravity = 17
            setTextColor(-1)
            setFontWeight(600)
            // Assigning 8 replaces every paint flag with the underline flag.
            paint.flags = 8
            setOnDebouncedClickListener(FinishActivityAction(context))
        }
    }

    override fun onLayout(p0: Boolean, p1: Int, p2: Int, p3: Int, p4: Int) {
        var top = 0
        for (child in ChildViewIterable(this)) {
            val params = child.layoutParams as? ViewGroup.MarginLayoutParams
            val leading = params?.leftMargin ?: 0
            val topMargin = params?.topMargin ?: 0
            // Each child starts at the previous child's bottom plus its own top margin, so the
            // title's top is the close icon's bottom plus 4dp.
            child.layoutWithGravity(leading, top + topMargin, 8388611)
            top = child.bottom
        }
    }

    override fun onMeasure(p0: Int, p1: Int) {
        for (child in ChildViewIterable(this)) {
            measureChildWithMargins(child, p0, 0, p1, 0)
        }

        var totalHeight = 0
        for (child in ChildViewIterable(this)) {
            totalHeight += child.getOuterHeight()
        }
        // Width is the incoming spec as given. Height is the stacked total resolved against the
        // parent's spec, so under AT_MOST it is the smaller of the stack height and the limit.
        setMeasuredDimension(p0, View.resolveSize(totalHeight, p1))
    }
}
