/*
 * Builds a card that stacks a header, a title, a two-column image grid, a caption and an icon by
 * hand. setupViews feeds the grid from the activity-scoped CelebrityViewModel's imageList.
 * onMeasure sums the children's outer heights, and onLayout places each child under the previous
 * one, so both methods rely on the same stacking order.
 */
package app.cyveto.result

import com.cydetro.ralnerix.R
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.celebrity.CelebrityViewModel
import app.ui.support.LifecycleViewGroup
import app.ui.support.dpToPx
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.recyclerView
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.textView

class HomeCardView(context: Context) : LifecycleViewGroup(context) {

    /**
     * Casting the context means this view can only be created inside a ComponentActivity; the view
     * model is then scoped to that activity, so other holders on the same activity get the same
     * instance.
     */
    private val viewModelLazy: Lazy<CelebrityViewModel> =
        (context as ComponentActivity).viewModels()

    private val viewModel by viewModelLazy

    private val header = CelebrityHeaderView(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        setMarginsWithDefaults(top = dpToPx(22))
        this@HomeCardView.addView(this)
    }

    private val titleView = textView {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(32), right = dpToPx(16))
        textSize = 32f
        gravity = Gravity.CENTER
        setTextColor(getColorCompat(R.color.color_7f7f7f))
        setFontWeight(600)
        setText(R.string.str_start_now)
    }

    private val adapter = ImageAdapter()

    private val recyclerView: RecyclerView =
        recyclerView(ViewGroup.LayoutParams.WRAP_CONTENT, hasFixedSize = false) {
            setMarginsWithDefaults(top = dpToPx(32))
            // Two columns, so the four items submitted in setupViews fill a two-by-two grid.
            layoutManager = GridLayoutManager(context, 2)
            adapter = this@HomeCardView.adapter
        }

    private val subtitleView = textView {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(42), right = dpToPx(16))
        text = context.getString(R.string.str_cta)
        textSize = 12f
        gravity = Gravity.CENTER
        setFontWeight(400)
        setTextColor(getColorCompat(R.color.color_aeb2db))
    }

    private val iconView = imageView {
        setImageResource(R.drawable.ic_progress_dark)
    }

    override fun setupViews() {
        // Observed with this view as the lifecycle owner; a null list or null items leaves the
        // grid as it was, and anything past the first four items is dropped.
        viewModel.imageList.observe(this, { list ->
            list?.items()?.let { items ->
                adapter.submitList(items.take(4))
            }
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each top is the previous child's bottom plus its own top margin, so these calls must run
        // in this order, or a child would read a stale bottom from its predecessor.
        header.layoutWithGravity(top = header.marginTop)
        titleView.layoutWithGravity(top = header.bottom + titleView.marginTop)
        recyclerView.layoutWithGravity(top = titleView.bottom + recyclerView.marginTop)
        subtitleView.layoutWithGravity(
            left = subtitleView.marginLeft,
            top = recyclerView.bottom + subtitleView.marginTop,
        )
        iconView.layoutWithGravity(top = subtitleView.bottom + iconView.marginTop)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Height is the sum of every child's outer height resolved against the spec, with 70dp
        // added afterwards; children totalling 900px under an unspecified spec give 900px plus
        // dpToPx(70).
        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(
                /* size = */
                children.sumOf { child ->
                    child.getOuterHeight()
                },
                heightMeasureSpec
            ) + dpToPx(70)
        )
    }
}
