/*
 * Edit step of new-line-above: delegates to newLineAbove from the indent package.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor
import fleet.frontend.lang.indent.newLineAbove

internal object NewLineAboveMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.newLineAbove()
  }
}
