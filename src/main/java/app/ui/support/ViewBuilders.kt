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
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.widget.TextViewHolder
import com.google.android.material.imageview.ShapeableImageView

// The ViewFactory builders as ViewGroup extensions (the group is the parent) and in the
// argument orders the layouts call them with; the same rules apply (see ViewFactory).

fun ViewGroup.textView(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: TextView.() -> Unit = {}): TextViewHolder =
    ViewFactory.textView(this, width, height, init)

/**
 * With attachToParent false, the view gets params for this group but is not added to it.
 */
fun ViewGroup.textView(width: Int, height: Int, attachToParent: Boolean, init: TextView.() -> Unit = {}): TextViewHolder =
    ViewFactory.place(this, TextViewHolder(context), width, height, init, attachToParent)

/**
 * By default the view is added to the group and wraps its content.
 */
fun ViewGroup.addTextView(w: Int = WRAP_CONTENT, h: Int = WRAP_CONTENT, attachToParent: Boolean = true, init: TextView.() -> Unit = {}): TextViewHolder =
    ViewFactory.place(this, TextViewHolder(context), w, h, init, attachToParent)

fun ViewGroup.createTextView(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: TextView.() -> Unit = {}): TextViewHolder =
    ViewFactory.textView(this, width, height, init)

/**
 * The JVM name keeps this from clashing with ViewGroup.createTextView, which compiles to the same
 * parameter list.
 */
@JvmName("createTextViewIn")
fun createTextView(parent: ViewGroup, width: Int, height: Int, init: TextView.() -> Unit): TextViewHolder =
    ViewFactory.textView(parent, width, height, init)

/**
 * Uses ViewFactory's default size.
 */
fun createTextView(parent: ViewGroup, init: TextView.() -> Unit): TextViewHolder =
    ViewFactory.textView(parent, init)

/**
 * The parent comes third and init before attachToParent, in the order the layouts pass them.
 */
fun createTextView(width: Int, height: Int, parent: ViewGroup, init: TextView.() -> Unit, attachToParent: Boolean = true): TextViewHolder =
    ViewFactory.place(parent, TextViewHolder(parent.context), width, height, init, attachToParent)

/**
 * Added to this group, wrapping its content by default.
 */
fun ViewGroup.imageView(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: ImageView.() -> Unit = {}): AppCompatImageView =
    ViewFactory.imageView(this, width, height, init)

/**
 * With attachToParent false, the view is sized for this group but not added to it.
 */
fun ViewGroup.imageView(width: Int, height: Int, attachToParent: Boolean, init: ImageView.() -> Unit = {}): AppCompatImageView =
    ViewFactory.place(this, AppCompatImageView(context), width, height, init, attachToParent)

fun ViewGroup.addImageView(w: Int = WRAP_CONTENT, h: Int = WRAP_CONTENT, attachToParent: Boolean = true, init: ImageView.() -> Unit = {}): AppCompatImageView =
    ViewFactory.place(this, AppCompatImageView(context), w, h, init, attachToParent)

fun ViewGroup.createImageView(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: ImageView.() -> Unit = {}): AppCompatImageView =
    ViewFactory.imageView(this, width, height, init)

/**
 * Renamed on the JVM for the same reason as createTextViewIn, to avoid a clash with the extension
 * form.
 */
@JvmName("createImageViewIn")
fun createImageView(parent: ViewGroup, width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: ImageView.() -> Unit): AppCompatImageView =
    ViewFactory.imageView(parent, width, height, init)

/**
 * The same argument order as the createTextView form above.
 */
fun createImageView(width: Int, height: Int, parent: ViewGroup, init: ImageView.() -> Unit, attachToParent: Boolean = true): AppCompatImageView =
    ViewFactory.place(parent, AppCompatImageView(parent.context), width, height, init, attachToParent)

/**
 * ViewFactory takes the parent after the size.
 */
fun ViewGroup.shapeableImageView(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: ShapeableImageView.() -> Unit = {}): ShapeableImageView =
    ViewFactory.shapeableImageView(width, height, this, init)

/**
 * The caller adds the view when attachToParent is false.
 */
fun ViewGroup.editText(width: Int, height: Int, attachToParent: Boolean, init: EditText.() -> Unit = {}): AppCompatEditText =
    ViewFactory.place(this, AppCompatEditText(context), width, height, init, attachToParent)

/**
 * Full width and content height by default.
 */
fun ViewGroup.recyclerView(
    width: Int = MATCH_PARENT,
    height: Int = WRAP_CONTENT,
    hasFixedSize: Boolean = false,
    init: RecyclerView.() -> Unit = {},
): RecyclerView = ViewFactory.place(this, ViewFactory.list(this), width, height, {
    // Set before init, so init can still override it.
    it.setHasFixedSize(hasFixedSize)
    init(it)
})

/**
 * defaultsMask is passed through unchanged for ViewFactory to read.
 */
fun recyclerView(height: Int, defaultsMask: Int, parent: ViewGroup, init: RecyclerView.() -> Unit, hasFixedSize: Boolean): RecyclerView =
    ViewFactory.recyclerView(height, defaultsMask, parent, init, hasFixedSize)

/** A full-width pager of the given height. */
fun ViewGroup.createViewPager(height: Int, init: ViewPager2.() -> Unit): ViewPager2 =
    ViewFactory.createViewPager(MATCH_PARENT, height, this, init)

/**
 * Fills the height by default, whereas createViewPager needs a height.
 */
fun ViewGroup.viewPager2(height: Int = MATCH_PARENT, init: ViewPager2.() -> Unit = {}): ViewPager2 =
    ViewFactory.createViewPager(MATCH_PARENT, height, this, init)

/**
 * styler runs on the bar once it is built.
 */
fun ViewGroup.progressBar(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, styler: ProgressBar.() -> Unit = {}): ProgressBar =
    ViewFactory.progressBar(this, width, height, styler)

/**
 * Always added to this group.
 */
fun ViewGroup.view(width: Int, height: Int, init: View.() -> Unit = {}): View =
    ViewFactory.place(this, View(context), width, height, init)

/**
 * The parent comes after the size, as the layouts pass it.
 */
fun view(width: Int, height: Int, parent: ViewGroup, init: View.() -> Unit, attachToParent: Boolean = true): View =
    ViewFactory.place(parent, View(parent.context), width, height, init, attachToParent)
