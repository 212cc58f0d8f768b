package app.ui.support

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.widget.TextViewHolder
import com.google.android.material.imageview.ShapeableImageView

/**
 * Builds the views of the hand-built layouts: makes the view with the parent's context, gives it
 * margin layout params of the given size, runs the styling block and adds it to the parent.
 *
 * - A RecyclerView parent only lends its context: item views are attached by the RecyclerView,
 *   so they get RecyclerView.LayoutParams and are never added here; attachToParent = false
 *   keeps any view out of its parent (it is shown elsewhere, e.g. in an adapter row).
 * - defaultsMask comes from the compiled default-argument form: bit 0 set means the width takes
 *   its default (WRAP_CONTENT), bit 1 the height (WRAP_CONTENT), whatever value is passed.
 * - The forms starting with a height (height, defaultsMask, parent, ...) make full-width views.
 */
object ViewFactory {

    /**
     * Every factory ends here. The layout params are set before the styling block runs, so the
     * block can read or change them, e.g. to set margins.
     */
    internal fun <V : View> place(
        parent: ViewGroup,
        view: V,
        width: Int,
        height: Int,
        init: (V) -> Unit,
        attachToParent: Boolean = true,
    ): V {
        // RecyclerView requires its children to carry RecyclerView.LayoutParams. Any other parent
        // gets margin params, which styling blocks can cast to MarginLayoutParams.
        view.layoutParams =
            if (parent is RecyclerView) RecyclerView.LayoutParams(width, height) else ViewGroup.MarginLayoutParams(width, height)
        // Styling runs before the view is attached, so the parent already sees the final params
        // when the view is added.
        init(view)
        // A RecyclerView parent attaches its item views itself, so nothing is ever added to it
        // here, whatever attachToParent says.
        if (attachToParent && parent !is RecyclerView) parent.addView(view)
        return view
    }

    /**
     * Bit 0 of the mask. Mask 1 gives (WRAP_CONTENT, height), mask 3 wraps both ways, and mask 0
     * keeps both given sizes.
     */
    internal fun width(width: Int, mask: Int) = if (mask and 1 != 0) WRAP_CONTENT else width

    /**
     * Bit 1 of the mask: mask 2 keeps the given width and wraps the height.
     */
    internal fun height(height: Int, mask: Int) = if (mask and 2 != 0) WRAP_CONTENT else height

    /**
     * Every text form builds a TextViewHolder and returns that type.
     */
    private fun text(parent: ViewGroup) = TextViewHolder(parent.context)

    private fun image(parent: ViewGroup) = AppCompatImageView(parent.context)

    /** A list laid out top to bottom unless its styler sets another layout manager. */
    internal fun list(parent: ViewGroup) = RecyclerView(parent.context).apply { layoutManager = LinearLayoutManager(parent.context) }

    // Text views

    @JvmStatic
    fun textView(parent: ViewGroup, width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: TextView.() -> Unit = {}): TextViewHolder =
        place(parent, text(parent), width, height, init)

    @JvmStatic
    fun textView(parent: ViewGroup, init: TextView.() -> Unit): TextViewHolder =
        place(parent, text(parent), WRAP_CONTENT, WRAP_CONTENT, init)

    /**
     * The default-argument form: width and height go through the mask before they are used.
     */
    @JvmStatic
    fun textView(parent: ViewGroup, width: Int, height: Int, init: TextView.() -> Unit, defaultsMask: Int): TextViewHolder =
        place(parent, text(parent), width(width, defaultsMask), height(height, defaultsMask), init)

    @JvmStatic
    fun createTextView(parent: ViewGroup, width: Int, height: Int, init: (TextView) -> Unit): TextViewHolder =
        place(parent, text(parent), width, height, init)

    @JvmStatic
    fun createTextView(parent: ViewGroup, init: TextView.() -> Unit): TextViewHolder =
        place(parent, text(parent), WRAP_CONTENT, WRAP_CONTENT, init)

    @JvmStatic
    fun createTextView(parent: ViewGroup, width: Int, height: Int, init: (TextView) -> Unit, defaultsMask: Int): TextViewHolder =
        place(parent, text(parent), width(width, defaultsMask), height(height, defaultsMask), init)

    @JvmStatic
    fun createTextView(width: Int, height: Int, parent: ViewGroup, styler: TextView.() -> Unit): TextViewHolder =
        place(parent, text(parent), width, height, styler)

    @JvmStatic
    fun createTextHolder(parent: ViewGroup, width: Int, height: Int, init: (TextView) -> Unit, defaultsMask: Int): TextViewHolder =
        place(parent, text(parent), width(width, defaultsMask), height(height, defaultsMask), init)

    /**
     * With attachToParent false, the label is built and styled but left for its caller to place.
     */
    @JvmStatic
    fun createLabelHolder(width: Int, height: Int, parent: ViewGroup, init: (TextView) -> Unit, attachToParent: Boolean): TextViewHolder =
        place(parent, text(parent), width, height, init, attachToParent)

    @JvmStatic
    fun createSizedTextView(width: Int, height: Int, parent: ViewGroup, init: (TextView) -> Unit, attachToParent: Boolean): TextViewHolder =
        place(parent, text(parent), width, height, init, attachToParent)

    @JvmStatic
    fun addTextView(parent: ViewGroup, width: Int, height: Int, init: TextView.() -> Unit): TextViewHolder =
        place(parent, text(parent), width, height, init)

    @JvmStatic
    fun addTextView(width: Int, height: Int, parent: ViewGroup, init: (TextView) -> Unit, attachToParent: Boolean = true): TextViewHolder =
        place(parent, text(parent), width, height, init, attachToParent)

    // Image views

    @JvmStatic
    fun imageView(parent: ViewGroup, width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: ImageView.() -> Unit = {}): AppCompatImageView =
        place(parent, image(parent), width, height, init)

    @JvmStatic
    fun imageView(parent: ViewGroup, init: ImageView.() -> Unit): AppCompatImageView =
        place(parent, image(parent), WRAP_CONTENT, WRAP_CONTENT, init)

    @JvmStatic
    fun createImageView(parent: ViewGroup, width: Int, height: Int, init: (ImageView) -> Unit): AppCompatImageView =
        place(parent, image(parent), width, height, init)

    @JvmStatic
    fun createImageView(parent: ViewGroup, width: Int, height: Int, init: (ImageView) -> Unit, defaultsMask: Int): AppCompatImageView =
        place(parent, image(parent), width(width, defaultsMask), height(height, defaultsMask), init)

    @JvmStatic
    fun addImageView(parent: ViewGroup, init: (ImageView) -> Unit): AppCompatImageView =
        place(parent, image(parent), WRAP_CONTENT, WRAP_CONTENT, init)

    @JvmStatic
    fun createShapeableImageView(width: Int, height: Int, parent: ViewGroup, init: ShapeableImageView.() -> Unit): ShapeableImageView =
        place(parent, ShapeableImageView(parent.context), width, height, init)

    @JvmStatic
    fun shapeableImageView(width: Int, height: Int, parent: ViewGroup, init: ShapeableImageView.() -> Unit): ShapeableImageView =
        place(parent, ShapeableImageView(parent.context), width, height, init)

    // Text inputs

    @JvmStatic
    fun editText(parent: ViewGroup, height: Int = WRAP_CONTENT, init: EditText.() -> Unit = {}): AppCompatEditText =
        place(parent, AppCompatEditText(parent.context), MATCH_PARENT, height, init)

    /**
     * The width is always MATCH_PARENT, so only bit 1 of the mask has any effect here.
     */
    @JvmStatic
    fun editText(height: Int, defaultsMask: Int, parent: ViewGroup, init: EditText.() -> Unit): AppCompatEditText =
        place(parent, AppCompatEditText(parent.context), MATCH_PARENT, height(height, defaultsMask), init)

    @JvmStatic
    fun createEditText(height: Int, defaultsMask: Int, parent: ViewGroup, init: (EditText) -> Unit): AppCompatEditText =
        place(parent, AppCompatEditText(parent.context), MATCH_PARENT, height(height, defaultsMask), init)

    // Lists and pagers

    @JvmStatic
    fun recyclerView(parent: ViewGroup, init: RecyclerView.() -> Unit): RecyclerView =
        place(parent, list(parent), MATCH_PARENT, WRAP_CONTENT, init)

    @JvmStatic
    fun recyclerView(
        height: Int,
        defaultsMask: Int,
        parent: ViewGroup,
        init: RecyclerView.() -> Unit,
        hasFixedSize: Boolean,
    ): RecyclerView = place(parent, list(parent), MATCH_PARENT, height(height, defaultsMask), {
        // Set before the styling block, so a block that calls setHasFixedSize itself wins.
        it.setHasFixedSize(hasFixedSize)
        init(it)
    })

    /**
     * Without the flag, the list is not of fixed size.
     */
    @JvmStatic
    fun recyclerView(height: Int, defaultsMask: Int, parent: ViewGroup, init: RecyclerView.() -> Unit): RecyclerView =
        recyclerView(height, defaultsMask, parent, init, false)

    @JvmStatic
    fun createRecyclerView(width: Int, height: Int, parent: ViewGroup, styler: RecyclerView.() -> Unit): RecyclerView =
        place(parent, list(parent), width, height, styler)

    @JvmStatic
    fun createRecyclerView(height: Int, defaultsMask: Int, parent: ViewGroup, init: (RecyclerView) -> Unit, hasFixedSize: Boolean): RecyclerView =
        recyclerView(height, defaultsMask, parent, init, hasFixedSize)

    @JvmStatic
    fun createViewPager(width: Int, height: Int, parent: ViewGroup, styler: ViewPager2.() -> Unit): ViewPager2 =
        place(parent, ViewPager2(parent.context), width, height, styler)

    // Progress and plain views

    @JvmStatic
    fun progressBar(parent: ViewGroup, width: Int, height: Int, init: ProgressBar.() -> Unit): ProgressBar =
        place(parent, ProgressBar(parent.context), width, height, init)

    @JvmStatic
    fun createProgressBar(parent: ViewGroup, width: Int, height: Int, init: (ProgressBar) -> Unit, defaultsMask: Int): ProgressBar =
        place(parent, ProgressBar(parent.context), width(width, defaultsMask), height(height, defaultsMask), init)

    /**
     * Plain views are added by default; pass false for a view its caller places.
     */
    @JvmStatic
    fun createView(width: Int, height: Int, parent: ViewGroup, attachToParent: Boolean = true, styler: (View) -> Unit): View =
        place(parent, View(parent.context), width, height, styler, attachToParent)

    @JvmStatic
    fun createDivider(width: Int, height: Int, parent: ViewGroup, init: View.() -> Unit, attachToParent: Boolean): View =
        place(parent, View(parent.context), width, height, init, attachToParent)
}
