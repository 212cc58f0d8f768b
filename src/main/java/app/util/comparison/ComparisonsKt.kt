package app.util.comparison

/**
 * Compares two nullable values; null is considered less than any non-null value.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
  // The identity check runs first, so two nulls compare as 0.
  return (if (a === b) {
    return 0
  } 
  else if (a == null) {
    return -1
  } 
  else if (b == null) {
    return 1
  } 
  else {
    // This cast is unchecked, so values of unrelated types can fail inside compareTo.
    return (a as Comparable<T>).compareTo(b)
  }
  
)
}

/**
 * Returns a comparator that compares values by their natural order.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
  // One shared instance serves every T.
  return NaturalOrderComparator as Comparator<T>
}
