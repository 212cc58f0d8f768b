/*
 * A singleton comparator that gives descending order by calling compareTo with the arguments
 * swapped. Its reversed() returns NaturalOrderComparator, so reversing twice yields the same
 * object.
 */
package app.util.comparison

import java.util.Comparator

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
  public override fun reversed(): Comparator<Comparable<Any>> = app.util.comparison.NaturalOrderComparator

  public override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
}
