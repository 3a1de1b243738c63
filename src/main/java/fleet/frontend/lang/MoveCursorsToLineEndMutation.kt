/*
 * Inserts the desired indent at the carets before moving all carets to line end, so the navigation
 * sees the inserted indent.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor
import fleet.frontend.lang.indent.insertDesiredIndentAtCarets
import noria.model.components.editor.end
import noria.model.components.editor.navigateAllCarets

internal object MoveCursorsToLineEndMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.insertDesiredIndentAtCarets()
    navigateAllCarets(editor, end)
  }
}
