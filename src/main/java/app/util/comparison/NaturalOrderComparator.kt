/*
 * A singleton comparator that orders Comparable values by their own compareTo; reversed() returns
 * the matching descending singleton.
 */
package app.util.comparison

import java.util.Comparator

internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
  public override fun reversed(): Comparator<Comparable<Any>> = ReverseOrderComparator

  public override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
}
