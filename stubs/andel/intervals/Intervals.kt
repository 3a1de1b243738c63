// Stand-in of the host's andel.intervals package for this module's start and tests.
package andel.intervals

/** The range `[from, to)` with its [data] (a highlight key, a fold placeholder). */
data class Interval<K, T>(val from: Long, val to: Long, val data: T)

object Intervals {
  val queryComparator: Comparator<Interval<*, *>> = compareBy<Interval<*, *>> { it.from }.thenBy { it.to }
}

/** Merges sequences that are each sorted by [comparator] into one sorted sequence. */
fun <T> mergeSorted(comparator: Comparator<in T>, sequences: List<Sequence<T>>): Sequence<T> = sequence {
  val iterators = sequences.map { it.iterator() }
  val heads = iterators.map { if (it.hasNext()) listOf(it.next()) else emptyList() }.toMutableList()
  while (true) {
    var min = -1
    for (i in heads.indices) {
      if (heads[i].isNotEmpty() && (min == -1 || comparator.compare(heads[i][0], heads[min][0]) < 0)) min = i
    }
    if (min == -1) break
    yield(heads[min][0])
    heads[min] = if (iterators[min].hasNext()) listOf(iterators[min].next()) else emptyList()
  }
}

/** A set of intervals sorted by [Intervals.queryComparator]. */
class IntervalsQuery(intervals: List<Interval<*, *>>) {
  val intervals: List<Interval<*, *>> = intervals.sortedWith(Intervals.queryComparator)

  operator fun plus(other: IntervalsQuery): IntervalsQuery = IntervalsQuery(intervals + other.intervals)

  companion object {
    fun empty(): IntervalsQuery = IntervalsQuery(emptyList())
  }
}
