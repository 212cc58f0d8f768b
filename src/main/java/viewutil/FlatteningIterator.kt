/*
 * Depth-first pre-order walk over a tree: each item is returned before its children. The parent
 * iterator waits on a stack while its children are walked.
 */
package viewutil

/**
 * 保存两个迭代器，current 负责向前。stack 负责记录
 *
 * current 将继续前进，遇到有子元素的项时进入子迭代器，当前迭代器耗尽时从 stack 中取回上一层，直到全部结束
 */
class FlatteningIterator<T>(
    private var current: Iterator<T>,
    private val childrenSelector: (T) -> Iterator<T>?
) :
    Iterator<T> {

    private val stack = ArrayList<Iterator<T>>()

    override fun hasNext(): Boolean = current.hasNext()

    override fun next(): T {
        val item = current.next()
        val childrenIterator = childrenSelector(item)
        if (childrenIterator != null && childrenIterator.hasNext()) {
            stack.add(current)
            current = childrenIterator
        } else {
            // Unwinds every exhausted level now, because hasNext checks only current.
            while (!current.hasNext() && stack.isNotEmpty()) {
                current = stack.last()
                stack.removeAt(stack.lastIndex)
            }
        }
        return item
    }
}
