/*
 * Registers an action bound to the JoinLines trigger and aliased Merge Lines; unlike the cursor
 * actions here, it returns a write callback rather than a read callback.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.writeEditorCallback
import fleet.frontend.lang.joinLines.joinLines
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object MergeLinesAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.shortcut(CommonTrigger.JoinLines)
    action.nameAliases("Merge Lines")
    return action.writeEditorCallback {
      // All editing is delegated to joinLines, run inside mutate.
      mutate { joinLines() }
    }
  }
}
