package viewutil

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import kotlin.sequences.SequenceScope

/**
 * 生成器，先返回 View 本身，若为 ViewGroup 再返回其子 View，不需要callback
 *
 * example：
 * ```
 * val sequence: Sequence<View> = sequence {
 *     allViewsCoroutine(view)
 * }
 *
 * sequence@
 * for (v in sequence) {
 *     if (anFun(v)) {
 *         break@sequence
 *     }
 * }
 *
 *
 * fun anFun(v: View): boolean {
 *     return v.invisible()
 * }
 *
 * ```
 */
suspend fun SequenceScope<View>.allViewsCoroutine(view: View) {
    // Yields the view itself first, before any descendant, so a consumer that breaks on the first
    // match stops at the shallowest view.
    yield(view)
    if (view is ViewGroup) {
        // Only direct children are yielded here; grandchildren are not visited unless the caller
        // recurses.
        yieldAll(view.children.iterator())
    }
}
