/*
 * Infix helpers: until builds a half-open Int range, and withStep reapplies a positive step whose
 * sign follows the range's own step.
 */
package app.range

inline infix fun Int.until(to: Int): IntRange {
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else this .. (to - 1)
}

inline infix fun IntRange.withStep(step: Int): IntProgression {
    require(step > 0) { "Step must be positive, was: $step." }
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}
