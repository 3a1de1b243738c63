// Stand-in of the host's fleet.util.bifurcan package for this module's start and tests.
package fleet.util.bifurcan

/**
 * A persistent list over [items].
 */
class List<T>(private val items: kotlin.collections.List<T>) : Iterable<T> {
  override fun iterator(): Iterator<T> = items.iterator()
}
