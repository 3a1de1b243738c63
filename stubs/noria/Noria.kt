// Stand-in of the host's noria package for this module's start and tests.
package noria

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.RememberObserver
import noria.ui.components.FocusTargetScope

/** The composition context the UI is drawn in. */
interface NoriaContext

/** The context lazy child closures of a tree are called with. */
interface ClosureContext

@Target(AnnotationTarget.FUNCTION)
annotation class OptOutFromScopes

/** A value that can be read; in this host a read always computes the current value. */
interface Cell<out T> {
  fun read(): T
}

/** A cell whose value is replaced by [update]. */
interface StateCell<T> : Cell<T> {
  fun update(f: (T) -> T)

  /** A cell that never changes: [update] leaves it as it is. */
  class Constant<T>(private val value: T) : StateCell<T> {
    override fun read(): T = value

    override fun update(f: (T) -> T) {}
  }
}

private class HostStateCell<T>(private var value: T) : StateCell<T> {
  override fun read(): T = value

  override fun update(f: (T) -> T) {
    value = f(value)
  }
}

/**
 * The host's composition context. The UI is drawn once, at once, so the slots of a context hold what
 * its content created during that one run; [dispose] forgets them: remembered observers are told,
 * child scopes are disposed and the onDestroy handlers run, last registered first. It serves as every
 * scope a composable hands to its content (a row, a focus target).
 */
class HostNoriaContext : FocusTargetScope, RowScope {
  private val disposers = ArrayList<() -> Unit>()

  internal fun onDispose(f: () -> Unit) {
    disposers.add(f)
  }

  fun dispose() {
    val handlers = disposers.asReversed().toList()
    disposers.clear()
    handlers.forEach { it() }
  }
}

internal fun NoriaContext.host(): HostNoriaContext =
  this as? HostNoriaContext ?: throw IllegalStateException("$this is not a context of this host")

/** A cell computed by [body] in this context each time it is read. */
fun <T> NoriaContext.cell(body: NoriaContext.() -> T): Cell<T> {
  val context = this
  return object : Cell<T> {
    override fun read(): T = context.body()
  }
}

fun <T> NoriaContext.memo(body: NoriaContext.() -> T): T = body()

fun NoriaContext.onDestroy(f: () -> Unit) {
  host().onDispose(f)
}

/**
 * The value of [calculation]. A [RememberObserver] is told when it is stored and when this context
 * forgets it.
 */
fun <T> NoriaContext.remember(vararg keys: Any?, calculation: () -> T): T {
  val value = calculation()
  if (value is RememberObserver) {
    value.onRemembered()
    host().onDispose { value.onForgotten() }
  }
  return value
}

/** Runs [body] in a child scope for [key], which is disposed with this context. */
fun <T> NoriaContext.scope(key: Any?, body: NoriaContext.() -> T): T {
  val child = HostNoriaContext()
  host().onDispose { child.dispose() }
  return child.body()
}

fun <T> NoriaContext.state(vararg keys: Any?, init: () -> T): StateCell<T> = HostStateCell(init())
