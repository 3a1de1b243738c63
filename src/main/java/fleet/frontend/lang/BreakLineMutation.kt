/*
 * Edit step of break-line: delegates to wrapLine on the mutable editor.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor
import fleet.frontend.lang.enterHandler.wrapLine

internal object BreakLineMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.wrapLine()
  }
}
