/*
 * Builds the backward delete-word action: it binds the DeleteWordBackward trigger, allows the
 * supervisor, and runs DeleteWordBackwardCallback as a write editor callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.writeEditorCallback

import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object DeleteWordBackwardAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
      action.allowSupervisor()
      action.shortcut(CommonTrigger.DeleteWordBackward)
      return action.writeEditorCallback(writeAction = true, DeleteWordBackwardCallback)
  }
}
