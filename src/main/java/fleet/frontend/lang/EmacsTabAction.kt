/*
 * Builds the Emacs-style tab action, also searchable as "Indent to Match Opening Bracket". It
 * needs an editor entity and runs emacsTab inside a saga bound to that editor.
 */
package fleet.frontend.lang

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.lang.indent.emacsTab
import fleet.kernel.saga

import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object EmacsTabAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    val editorEntity = action.required(FleetDataKeys.editorEntity)
    action.shortcut(CommonTrigger.EmacsTab)
    action.allowSupervisor()
    action.nameAliases("Indent to Match Opening Bracket")
    return action.dynamic {
      // A callback is registered only for writable documents, so on read-only ones the action has
      // nothing to run.
      if(getValue(editorEntity).document.writable) {
        callback {
          val editor = getValue(editorEntity)
          coroutineScope.saga(editor) {
            emacsTab(editor)
          }
        }
      }
    }
  }
}
