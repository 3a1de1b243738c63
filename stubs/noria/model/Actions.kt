// Stand-in of the host's noria.model package for this module's start and tests.
package noria.model

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

/** A typed key of the action data context. */
class DataKey<T>(val name: String)

/** A data key declared by an action, resolved with [PresenterScope.getValue]. */
class Requirement<T> internal constructor(internal val key: DataKey<*>, internal val optional: Boolean)

/** The data an action is presented and performed with. */
class ActionContext(private val data: Map<DataKey<*>, Any>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = data[key] as T?
}

interface Trigger

object CommonTrigger {
  val WrapLine: Trigger = NamedTrigger("WrapLine")
  val DeleteWord: Trigger = NamedTrigger("DeleteWord")
  val DeleteWordBackward: Trigger = NamedTrigger("DeleteWordBackward")
  val DeleteWordForward: Trigger = NamedTrigger("DeleteWordForward")
  val EmacsTab: Trigger = NamedTrigger("EmacsTab")
  val JoinLines: Trigger = NamedTrigger("JoinLines")
  val End: Trigger = NamedTrigger("End")
  val RemoveTab: Trigger = NamedTrigger("RemoveTab")
  val SelectWord: Trigger = NamedTrigger("SelectWord")
  val SplitLine: Trigger = NamedTrigger("SplitLine")
  val Tab: Trigger = NamedTrigger("Tab")
  val ExpandSelection: Trigger = NamedTrigger("ExpandSelection")
  val ShrinkSelection: Trigger = NamedTrigger("ShrinkSelection")
  val OpenInTab: Trigger = NamedTrigger("OpenInTab")
  val ShowGotoFileSymbols: Trigger = NamedTrigger("ShowGotoFileSymbols")
}

private class NamedTrigger(val name: String) : Trigger

enum class Propagate { STOP, CONTINUE }

/** Decides, with the current data, whether the action is enabled: it is when it offers a callback. */
fun interface Presenter {
  fun present(scope: PresenterScope)
}

interface PresenterScope {
  fun <T> getValue(requirement: Requirement<T>): T
  fun callback(body: ActionCallbackScope.() -> Unit)
}

interface ActionCallbackScope {
  val coroutineScope: CoroutineScope
  val __internalActionContext: ActionContext
}

interface ActionBuilder {
  fun nameAliases(vararg aliases: String)
  fun shortcut(trigger: Trigger)
  fun <T> required(key: DataKey<T>): Requirement<T>
  fun <T> optional(key: DataKey<T>): Requirement<T?>
  fun dynamic(body: PresenterScope.() -> Unit): Presenter
  fun callback(body: ActionCallbackScope.() -> Unit): Presenter
}

class Action internal constructor(
  val id: String,
  val name: String,
  val aliases: List<String>,
  private val requirements: List<Requirement<*>>,
  private val presenter: Presenter,
) {
  /** The callback the action offers in [context], or null when it is disabled there. */
  fun offeredCallback(context: ActionContext): (ActionCallbackScope.() -> Unit)? {
    if (requirements.any { !it.optional && context[it.key] == null }) return null
    var offered: (ActionCallbackScope.() -> Unit)? = null
    presenter.present(object : PresenterScope {
      @Suppress("UNCHECKED_CAST")
      override fun <T> getValue(requirement: Requirement<T>): T = context[requirement.key] as T

      override fun callback(body: ActionCallbackScope.() -> Unit) {
        offered = body
      }
    })
    return offered
  }
}

private class HostActionBuilder : ActionBuilder {
  val aliases = ArrayList<String>()
  val requirements = ArrayList<Requirement<*>>()

  override fun nameAliases(vararg aliases: String) {
    this.aliases.addAll(aliases)
  }

  /** The start performs actions by name, so a shortcut binds nothing here. */
  override fun shortcut(trigger: Trigger) {
  }

  override fun <T> required(key: DataKey<T>): Requirement<T> =
    Requirement<T>(key, optional = false).also { requirements.add(it) }

  override fun <T> optional(key: DataKey<T>): Requirement<T?> =
    Requirement<T?>(key, optional = true).also { requirements.add(it) }

  override fun dynamic(body: PresenterScope.() -> Unit): Presenter = Presenter { it.body() }

  override fun callback(body: ActionCallbackScope.() -> Unit): Presenter = Presenter { it.callback(body) }
}

fun buildAction(id: String, name: String, body: ActionBuilder.() -> Presenter): Action {
  val builder = HostActionBuilder()
  val presenter = builder.body()
  return Action(id, name, builder.aliases.toList(), builder.requirements.toList(), presenter)
}

/** Presents [action] with [actionContext] and calls the callback it offers; false when it offers none. */
fun performAction(actionContext: ActionContext, action: Action): Boolean {
  val callback = action.offeredCallback(actionContext) ?: return false
  val scope = object : ActionCallbackScope {
    override val coroutineScope: CoroutineScope = object : CoroutineScope {
      override val coroutineContext: CoroutineContext = EmptyCoroutineContext
    }
    override val __internalActionContext: ActionContext = actionContext
  }
  scope.callback()
  return true
}

fun ActionCallbackScope.performAction(action: Action): Boolean = performAction(__internalActionContext, action)
