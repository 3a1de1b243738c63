/*
 * Defines the editor action that moves cursors structurally backward, with its search alias and a
 * read-editor callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import noria.model.ActionBuilder
import noria.model.components.editor.Direction
import noria.model.Presenter

internal object MoveCursorsStructurallyBackwardAction {
  operator fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.nameAliases("Move Cursors Structurally Backward")
    return action.readEditorCallback {
      mutate {
        // Shares structuralNavigation with the forward action; only the direction differs.
        structuralNavigation(Direction.BACKWARD)
      }
    }
  }
}
