/*
 * Registers an action aliased Move Cursors to Next Word; its callback calls moveToNextWord with
 * the camel-hump setting and false, unlike the selection variant, which passes true.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.model.ActionBuilder
import noria.model.Presenter

internal object MoveCursorsToNextWordAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.nameAliases("Move Cursors to Next Word")
    return action.readEditorCallback {
      mutate {
        // Read within mutate, so every run sees the setting's current value rather than one
        // captured at registration.
        val honorCamelHumps = queryFrontendSettings(EditorSettingsKeys.honorCamelHumps)
        moveToNextWord(honorCamelHumps, false)
      }
    }
  }
}
