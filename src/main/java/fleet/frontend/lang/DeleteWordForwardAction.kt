/*
 * Builds the forward delete-word action: it binds the DeleteWordForward trigger, allows the
 * supervisor, and runs DeleteWordForwardCallback as a write editor callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.writeEditorCallback

import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object DeleteWordForwardAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.shortcut(CommonTrigger.DeleteWordForward)
    return action.writeEditorCallback(writeAction = true, DeleteWordForwardCallback)
  }
}
