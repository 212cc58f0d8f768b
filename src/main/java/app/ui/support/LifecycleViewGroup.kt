/*
 * A view group that is its own lifecycle owner and drives that lifecycle from window events.
 * Attaching creates it. Window visibility starts and resumes it, or pauses and stops it. Detaching
 * destroys it. Because DESTROYED is final, a reattached view gets a fresh registry, and anything
 * observing the previous registry stays with it. Subclasses must implement onLayout and can build
 * their children in setupViews.
 */
package app.ui.support

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleViewGroup constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs), LifecycleOwner {
    private var lifecycleRegistry = LifecycleRegistry(this);

    override val lifecycle: Lifecycle get() {
        return lifecycleRegistry
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // DESTROYED is the lowest state, so this matches only a view that was detached before; the
        // first attach keeps the INITIALIZED registry.
        if(lifecycle.currentState <= Lifecycle.State.DESTROYED)
            lifecycleRegistry = LifecycleRegistry(this)

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Runs on every attach, after ON_CREATE, so a view attached twice runs it twice.
        setupViews()
    }

    open fun setupViews() {}

    /** The list a page host hands nested scrolls to; null when the view has none. */
    open fun getNestedScrollingChildView(): View? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            // Children with margin params have their margins taken off the available space.
            if(child.layoutParams is ViewGroup.MarginLayoutParams)
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            else
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if(visibility == View.VISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        } else {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }
}
