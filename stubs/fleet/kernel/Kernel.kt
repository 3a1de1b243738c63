// Stand-in of the host's fleet.kernel package for this module's start and tests.
package fleet.kernel

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Q
import com.jetbrains.rhizomedb.exists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Runs a suspend block to completion on the calling thread and returns its result (or rethrows).
 * Every suspension in this host resumes at once, so a block that stays suspended is an error.
 */
fun <T> runNow(block: suspend () -> T): T {
  var result: Result<T>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  return (result ?: throw IllegalStateException("the block suspended and did not complete")).getOrThrow()
}

/**
 * Creates a fresh in-memory db and binds it to the current thread, where it stays bound.
 */
fun startKernel() {
  DbContext.bind(DbContext(Db()))
}

/** Each entity keeps its own type and each attribute its indexing: there is nothing to record. */
@Suppress("UNUSED_PARAMETER")
fun registerEntityTypes(types: List<EntityType<*>>) {
  Db.bound()
}

/**
 * A write transaction on the thread-bound db.
 */
interface ChangeScope

private object DbChangeScope : ChangeScope

/**
 * Runs [body] at once as a write transaction on the thread-bound db.
 */
fun <T> change(body: ChangeScope.() -> T): T {
  Db.bound()
  return DbChangeScope.body()
}

/**
 * Runs [body] at once in the receiver scope. With an [entity], the saga is bound to it: it does not
 * run when the entity no longer exists.
 */
fun CoroutineScope.saga(entity: Entity? = null, body: suspend CoroutineScope.() -> Unit): Job =
  if (entity != null && !entity.exists()) Job().also { it.cancel() }
  else launch(body)

val Q.timestamp: Long
  get() = (this as Db).timestamp
