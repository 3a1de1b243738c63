/*
 * Defines the editor action that moves the cursor forward to the next symbol, with its search
 * alias and a read-editor callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import noria.model.ActionBuilder
import noria.model.components.editor.Direction
import noria.model.Presenter

internal object MoveCursorToNextSymbolAction {
  operator fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.nameAliases("Move Cursor to the Next Symbol")
    return action.readEditorCallback {
      mutate {
        // The same call with BACKWARD serves the previous-symbol action.
        gotoNextSymbol(Direction.FORWARD)
      }
    }
  }
}
