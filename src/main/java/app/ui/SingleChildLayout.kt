/*
 * A view group meant to hold one child view group, sized to the given measure specs, which places
 * its children at their left and top margins.
 */
package app.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.ui.support.layoutWithGravity
import viewutil.ChildViewIterable

open class SingleChildLayout(
    context: Context
) : ViewGroup(context) {
    init {
        // Allocated but never used
        LinkedHashMap<Int, View>()
    }

    /**
     * A null child is ignored, and a child that is already present is left as it is; otherwise all
     * views are removed and the new child is added with MATCH_PARENT margin params.
     */
    fun setSingleChild(child: ViewGroup?) {
        if (child == null) return
        if (indexOfChild(child) == -1) {
            removeAllViews()
            addView(
                child,
                MarginLayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    final override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // Children are measured against this layout's specs minus its padding, so a MATCH_PARENT
        // child gets the full available size.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    final override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Each child is placed at its left and top margins with start gravity; margins are 0 when
        // the params are not margin params.
        Iterable {
            ChildViewIterable(
                this
            ).iterator()
        }.forEach {
            it.layoutWithGravity(
                l = (it.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
                t = (it.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
                gravity = Gravity.START
            )
        }
    }
}
