// Stand-in of the host's fleet.frontend.actions package for this module's start and tests.
package fleet.frontend.actions

import andel.editor.MutableEditor
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Q
import fleet.common.document.EditorEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.ContextFile
import fleet.kernel.plugins.ContributionScope
import noria.model.Action
import noria.model.ActionBuilder
import noria.model.ActionContext
import noria.model.DataKey
import noria.model.Presenter
import noria.model.PresenterScope
import noria.model.Requirement
import noria.model.buildAction
import noria.model.components.editor.EditorDataKeys
import noria.model.components.editor.EditorModel
import noria.model.components.editor.EditorView
import noria.model.performAction
import java.util.WeakHashMap

object FleetDataKeys {
  val editorEntity: DataKey<EditorEntity> = DataKey("editorEntity")
  val lastEditorEntity: DataKey<EditorEntity> = DataKey("lastEditorEntity")
  val files: DataKey<List<ContextFile>> = DataKey("files")
}

private val windowEntityKey: DataKey<WindowEntity> = DataKey("windowEntity")

/** The context of a performed editor action. */
interface EditorPerformScope {
  fun <T> getValue(requirement: Requirement<T>): T

  /** Runs [mutation] on the editor's andel editor. */
  fun mutate(mutation: MutableEditor.() -> Unit)
}

/** The presentation of an editor action: calling [editorCallback] enables it with that callback. */
interface EditorPresenterScope : PresenterScope {
  fun editorCallback(callback: EditorPerformScope.() -> Unit)
}

private class HostEditorPerformScope(private val editorEntity: EditorEntity, private val presenter: PresenterScope) : EditorPerformScope {
  override fun <T> getValue(requirement: Requirement<T>): T = presenter.getValue(requirement)

  override fun mutate(mutation: MutableEditor.() -> Unit) {
    editorEntity.model.mutation()
  }
}

private class HostEditorPresenterScope(private val editorEntity: EditorEntity, private val presenter: PresenterScope)
  : EditorPresenterScope, PresenterScope by presenter {
  override fun editorCallback(callback: EditorPerformScope.() -> Unit) {
    presenter.callback { HostEditorPerformScope(editorEntity, presenter).callback() }
  }
}

/** The actions a plugin registers. */
class ActionsBuilder internal constructor() {
  fun action(id: String, name: String, body: ActionBuilder.() -> Presenter) {
    ActionRegistry.register(buildAction(id, name, body))
  }
}

fun ContributionScope.actions(body: ActionsBuilder.() -> Unit) {
  ActionsBuilder().body()
}

typealias RegisteredAction = Action

/** The actions registered by id in the thread-bound kernel, found by name or alias as the user picks them. */
object ActionRegistry {
  private val perKernel = WeakHashMap<Q, LinkedHashMap<String, Action>>()

  private val actions: LinkedHashMap<String, Action>
    get() = perKernel.getOrPut(DbContext.threadBound.impl.original) { LinkedHashMap() }

  /** An action registered again under the same id replaces the earlier one. */
  internal fun register(action: Action) {
    actions[action.id] = action
  }

  /** The action whose name or one of whose aliases is exactly [nameOrAlias]. */
  fun find(nameOrAlias: String): RegisteredAction? =
    actions.values.firstOrNull { it.name == nameOrAlias } ?: actions.values.firstOrNull { nameOrAlias in it.aliases }

  /**
   * Presents [action] with [editor] as the focused and last editor, its editor model and the last focused window,
   * and calls the callback it offers; false when it offers none.
   */
  fun perform(action: RegisteredAction, editor: EditorEntity): Boolean {
    val data = HashMap<DataKey<*>, Any>()
    data[FleetDataKeys.editorEntity] = editor
    data[FleetDataKeys.lastEditorEntity] = editor
    data[EditorDataKeys.editorModel] = object : EditorModel {
      override val editor: EditorView = object : EditorView {
        override val oneLine: Boolean = editor.oneLine
      }
    }
    lastFocusedWindow()?.let { data[windowEntityKey] = it }
    return performAction(ActionContext(data), action)
  }
}

/** Lets a non-interactive supervisor perform the action; every action of this host can be performed by the start's commands. */
fun ActionBuilder.allowSupervisor() {
}

fun ActionContext.getLastEditorEntity(): EditorEntity? = this[FleetDataKeys.lastEditorEntity]

fun getWindowEntity(actionContext: ActionContext): WindowEntity? = actionContext[windowEntityKey]

/** Enabled whenever an editor is in the context, read-only ones included; runs [callback] on that editor. */
fun ActionBuilder.readEditorCallback(callback: EditorPerformScope.() -> Unit): Presenter {
  val editor = required(FleetDataKeys.editorEntity)
  return dynamic {
    val editorEntity = getValue(editor)
    HostEditorPresenterScope(editorEntity, this).editorCallback(callback)
  }
}

/** Like [readEditorCallback], but for a [writeAction] only on writable documents. */
fun ActionBuilder.writeEditorCallback(writeAction: Boolean = true, callback: EditorPerformScope.() -> Unit): Presenter {
  val editor = required(FleetDataKeys.editorEntity)
  return dynamic {
    val editorEntity = getValue(editor)
    if (!writeAction || editorEntity.document.writable) HostEditorPresenterScope(editorEntity, this).editorCallback(callback)
  }
}

/** Presents the action on writable documents through [dynamic], which enables it by calling editorCallback. */
fun ActionBuilder.writeEditorDynamic(dynamic: EditorPresenterScope.() -> Unit): Presenter {
  val editor = required(FleetDataKeys.editorEntity)
  return this.dynamic {
    val editorEntity = getValue(editor)
    if (editorEntity.document.writable) HostEditorPresenterScope(editorEntity, this).dynamic()
  }
}
