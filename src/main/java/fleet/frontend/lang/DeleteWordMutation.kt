/*
 * Calls the editor's deleteWord without passing any camel-hump setting.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor

internal object DeleteWordMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.deleteWord()
  }
}
