/*
 * Registers an action aliased Move Cursor to Matching Brace whose callback reads the editor entity
 * and applies the mutation that matchingBraceMutation builds from it.
 */
package fleet.frontend.lang

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import noria.model.ActionBuilder
import noria.model.Presenter

internal object MoveToMatchingBraceAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    // The key is declared as optional while building, and its value is only resolved by getValue
    // inside the callback.
    val editorEntityKey = action.optional(FleetDataKeys.editorEntity)
    action.nameAliases("Move Cursor to Matching Brace")
    return action.readEditorCallback {
      val editorEntity = getValue(editorEntityKey)
      mutate(matchingBraceMutation(editorEntity))
    }
  }
}
