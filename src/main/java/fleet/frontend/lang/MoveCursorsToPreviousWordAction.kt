/*
 * Registers an action aliased Move Cursors to Previous Word whose callback calls moveToPrevWord
 * with the camel-hump setting and false, mirroring the next-word action.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.model.ActionBuilder
import noria.model.Presenter

internal object MoveCursorsToPreviousWordAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.nameAliases("Move Cursors to Previous Word")
    return action.readEditorCallback {
      mutate {
        // Fetched inside mutate, so a changed setting applies on the very next run of the action.
        val honorCamelHumps = queryFrontendSettings(EditorSettingsKeys.honorCamelHumps)
        moveToPrevWord(
          honorCamelHumps,
          false)
      }
    }
  }
}
