package viewutil

import android.view.View
import android.view.ViewGroup

/**
 * The direct children of a group in drawing order, gone ones included, read live from the group.
 */
class ChildViewIterable(private val group: ViewGroup) : Iterable<View> {
    override fun iterator(): Iterator<View> = object : Iterator<View> {
        private var index = 0

        // childCount is read on each call, so adding or removing children mid-iteration shifts
        // what comes next.
        override fun hasNext(): Boolean = index < group.childCount

        override fun next(): View {
            // Past the end it throws, as Iterator requires, rather than returning null.
            if (!hasNext()) throw NoSuchElementException()
            return group.getChildAt(index++)
        }
    }
}
