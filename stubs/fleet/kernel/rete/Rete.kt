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
 * The query engine found in a plugin's coroutine context.
 */
class Rete : CoroutineContext.Element {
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
 * Gives the query's current value to the tokens at once. This host pushes no later values, so the
 * handle has nothing to undo, and the other arguments carry nothing.
 */
fun <T> Query<T>.observe(rete: Rete, dbTimestamp: Long, arg3: Any?, arg4: Any?, tokens: () -> OnTokens<T>): DisposableHandle {
  tokens().added(compute())
  return DisposableHandle {}
}

/**
 * A flow that emits the query's value at the time it is collected.
 */
fun <T> Query<T>.asValuesFlow(): Flow<T> = object : Flow<T> {
  override suspend fun collect(collector: suspend (T) -> Unit) {
    collector(compute())
  }
}
