// Stand-in of the host's kotlinx.coroutines.flow package for this module's start and tests.
package kotlinx.coroutines.flow

/**
 * A cold stream: each collect emits its values to the collector in order.
 */
interface Flow<out T> {
  suspend fun collect(collector: suspend (T) -> Unit)
}

fun <T> flowOf(vararg elements: T): Flow<T> = object : Flow<T> {
  override suspend fun collect(collector: suspend (T) -> Unit) {
    for (element in elements) collector(element)
  }
}

fun <T, R> Flow<T>.map(transform: suspend (T) -> R): Flow<R> = object : Flow<R> {
  override suspend fun collect(collector: suspend (R) -> Unit) {
    this@map.collect { collector(transform(it)) }
  }
}
