/*
 * Registers an action bound to the SelectWord trigger whose callback calls selectWord with the
 * camel-hump setting; unlike the sibling actions, it sets no name alias.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object SelectWordAction : (ActionBuilder) -> Presenter {
  override fun invoke(action: ActionBuilder): Presenter {
    action.allowSupervisor()
    action.shortcut(CommonTrigger.SelectWord)
    return action.readEditorCallback {
      mutate {
        // Queried within mutate, so each run uses the setting's current value.
        val honorCamelHumps = queryFrontendSettings(EditorSettingsKeys.honorCamelHumps)
        selectWord(honorCamelHumps)
      }
    }
  }
}
