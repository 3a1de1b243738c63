/*
 * Defines the Remove Tab action, which needs an editor entity and calls removeIndent on that
 * editor when triggered by the RemoveTab shortcut.
 */
package fleet.frontend.lang

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.lang.indent.removeIndent
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object RemoveTabAction {
  operator fun invoke(action: ActionBuilder): Presenter {
    val editorEntity = action.required(FleetDataKeys.editorEntity)
    action.shortcut(CommonTrigger.RemoveTab)
    action.allowSupervisor()
    action.nameAliases("Remove Tab", "Decrease Indentation")
    return action.dynamic {
      // Returns before any callback is set, so a read-only document gets no callback.
      if (!getValue(editorEntity).document.writable) return@dynamic
      callback {
        // The callback only launches the coroutine and returns without waiting for removeIndent to
        // finish.
        coroutineScope.launch {
          removeIndent(getValue(editorEntity))
        }
      }
    }
  }
}
