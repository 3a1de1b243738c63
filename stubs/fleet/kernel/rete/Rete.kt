// Stand-in of the host's fleet.kernel.rete package for this module's start and tests.
package fleet.kernel.rete

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

/**
 * A reactive query over the db: [compute] gives its value against the current db, e.g.
 * `Query { findTree() }`.
 */
fun interface Query<out T> {
  fun compute(): T
}

/**
 * The query engine found in a plugin's coroutine context; it holds the queries observed in it.
 */
class Rete : CoroutineContext.Element {
  internal val observed = ArrayList<Query<*>>()

  override val key: CoroutineContext.Key<*> get() = Rete

  companion object : CoroutineContext.Key<Rete>
}

/**
 * Receives the values of an observed query.
 */
fun interface OnTokens<in T> {
  fun added(value: T)

  companion object {
    fun <T> noop(): OnTokens<T> = OnTokens {}
  }
}

/**
 * Subscribes the query in [rete] until the handle is disposed; its current value goes to the
 * tokens at once. [arg3] and [arg4] carry nothing in this host.
 */
fun <T> Query<T>.observe(rete: Rete, dbTimestamp: Long, arg3: Any?, arg4: Any?, tokens: () -> OnTokens<T>): DisposableHandle {
  rete.observed.add(this)
  tokens().added(compute())
  return DisposableHandle { rete.observed.remove(this) }
}

/**
 * A flow that emits the query's value at the time it is collected.
 */
fun <T> Query<T>.asValuesFlow(): Flow<T> = object : Flow<T> {
  override suspend fun collect(collector: suspend (T) -> Unit) {
    collector(compute())
  }
}
