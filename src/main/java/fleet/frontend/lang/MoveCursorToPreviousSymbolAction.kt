/*
 * Defines the editor action that moves the cursor back to the previous symbol, with its search
 * alias and a read-editor callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import noria.model.ActionBuilder
import noria.model.components.editor.Direction
import noria.model.Presenter

internal object MoveCursorToPreviousSymbolAction {
  operator fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.nameAliases("Move Cursor to the Previous Symbol")
    return action.readEditorCallback {
      mutate {
        // Shares gotoNextSymbol with the next-symbol action; only the direction differs.
        gotoNextSymbol(Direction.BACKWARD)
      }
    }
  }
}
