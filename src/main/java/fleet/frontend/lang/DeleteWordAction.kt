/*
 * Builds the delete-word action: it binds the DeleteWord trigger, allows the supervisor, and runs
 * DeleteWordCallback as a write editor callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.writeEditorCallback

import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object DeleteWordAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.shortcut(CommonTrigger.DeleteWord)
    return action.writeEditorCallback(writeAction = true, DeleteWordCallback)
  }
}
