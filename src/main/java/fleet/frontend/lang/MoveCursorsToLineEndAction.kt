/*
 * Configures the move-to-line-end action and returns a presenter that runs
 * MoveCursorsToLineEndCallback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object MoveCursorsToLineEndAction : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    builder.allowSupervisor()
    builder.shortcut(CommonTrigger.End)
    builder.nameAliases("Move Cursors to Line End")
    // Unlike the line-inserting actions, no editor model is required and no one-line check is
    // made.
    return builder.readEditorCallback(MoveCursorsToLineEndCallback)
  }
}
