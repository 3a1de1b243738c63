/*
 * Registers an action aliased Move Cursors to Next Word with Selection; it matches the plain
 * next-word action except that moveToNextWord receives true as its second argument.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.model.ActionBuilder
import noria.model.Presenter

internal object MoveCursorsToNextWordWithSelectionAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.nameAliases("Move Cursors to Next Word with Selection")
    return action.readEditorCallback {
      mutate {
        // The setting is looked up on each invocation rather than once when the action is built.
        val honorCamelHumps = queryFrontendSettings(EditorSettingsKeys.honorCamelHumps)
        moveToNextWord(honorCamelHumps, true)
      }
    }
  }
}
