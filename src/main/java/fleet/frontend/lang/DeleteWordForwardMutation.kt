/*
 * Deletes forward by word, querying the honorCamelHumps frontend setting on each call rather than
 * caching it.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.settings.queryFrontendSettings

internal object DeleteWordForwardMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.deleteWordForward(honorCamelHumps = queryFrontendSettings(EditorSettingsKeys.honorCamelHumps))
  }
}
