/*
 * Edit step of new-line: delegates to newLine from the indent package.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor
import fleet.frontend.lang.indent.newLine

internal object NewLineMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.newLine()
  }
}
