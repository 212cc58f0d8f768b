/*
 * A closed range of Long values with step 1. It is empty when first exceeds last.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.range

internal class LongRange (start: Long, endInclusive: Long) : LongProgression(start, endInclusive, 1) {

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean = other is LongRange && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)

    /**
     * Every empty range hashes to -1. This matches equals, which treats any two empty ranges, such
     * as 1..0 and 5..3, as equal.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()

    override fun toString(): String = "$first..$last"

    companion object {
        /**
         * An empty range of values of type Long.
         */
        val EMPTY = LongRange(1, 0)
    }
}
