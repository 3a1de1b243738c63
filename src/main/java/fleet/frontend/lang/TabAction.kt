/*
 * Builds the Tab action, also found as "Add Tab" or "Increase Indentation". It requires an editor
 * entity and inserts indentation from a coroutine launched by the callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.lang.indent.insertIndent

import kotlinx.coroutines.launch

import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object TabAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    val editorEntity = action.required(FleetDataKeys.editorEntity)
    action.shortcut(CommonTrigger.Tab)
    action.allowSupervisor()
    action.nameAliases("Add Tab", "Increase Indentation")
    return action.dynamic {
      // Writability is checked when the action is presented; the editor is looked up again inside
      // the coroutine, and unlike EmacsTab no saga wraps the call.
      if(getValue(editorEntity).document.writable) {
        callback {
          coroutineScope.launch {
            insertIndent(getValue(editorEntity))
          }
        }
      }
    }
  }
}
