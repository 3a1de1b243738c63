/*
 * Registers an action aliased Move Cursors to Previous Word with Selection; it equals the plain
 * previous-word action except that moveToPrevWord receives true as its second argument.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.model.ActionBuilder
import noria.model.Presenter

internal object MoveCursorsToPreviousWordWithSelectionAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.nameAliases("Move Cursors to Previous Word with Selection")
    return action.readEditorCallback {
      mutate {
        // Because this query sits inside mutate, the camel-hump setting is read fresh each time
        // the action runs, not when it is registered.
        val honorCamelHumps = queryFrontendSettings(EditorSettingsKeys.honorCamelHumps)
        moveToPrevWord(
          honorCamelHumps,
          true)
      }
    }
  }
}
