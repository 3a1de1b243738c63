// Stand-in of the host's kotlinx.coroutines package for this module's start and tests.
package kotlinx.coroutines

import fleet.kernel.runNow
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.CoroutineContext

interface CoroutineScope {
  val coroutineContext: CoroutineContext
}

fun CoroutineScope(context: CoroutineContext): CoroutineScope = object : CoroutineScope {
  override val coroutineContext: CoroutineContext = context
}

fun interface DisposableHandle {
  fun dispose()
}

interface Job {
  fun cancel()
}

interface Deferred<out T> : Job {
  /**
   * Runs [handler] once the value is there (at once in this host); the cause is null unless the
   * job was cancelled.
   */
  fun invokeOnCompletion(handler: (cause: Throwable?) -> Unit): DisposableHandle

  fun getCompleted(): T
}

private open class HostJob : Job {
  var cancelled = false

  override fun cancel() {
    cancelled = true
  }
}

private class CompletedDeferred<T>(private val value: T) : HostJob(), Deferred<T> {
  override fun invokeOnCompletion(handler: (cause: Throwable?) -> Unit): DisposableHandle {
    handler(if (cancelled) CancellationException("cancelled") else null)
    return DisposableHandle {}
  }

  override fun getCompleted(): T =
    if (cancelled) throw CancellationException("cancelled") else value
}

fun Job(): Job = HostJob()

/**
 * A deferred that already holds [value].
 */
fun <T> CompletableDeferred(value: T): Deferred<T> = CompletedDeferred(value)

/**
 * Runs [block] to completion at once, with the receiver as its scope.
 */
fun CoroutineScope.launch(block: suspend CoroutineScope.() -> Unit): Job {
  runNow { block(this) }
  return Job()
}
