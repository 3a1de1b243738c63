/*
 * Runs the editor's backward word deletion, reading the honorCamelHumps frontend setting on every
 * invocation so a changed setting takes effect at once.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor

import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.settings.queryFrontendSettings

internal object DeleteWordBackwardMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.deleteWordBackward(honorCamelHumps = queryFrontendSettings(EditorSettingsKeys.honorCamelHumps))
  }
}
