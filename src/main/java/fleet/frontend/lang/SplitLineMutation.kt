/*
 * Edit step of split-line: delegates to the same-package splitLine function.
 */
package fleet.frontend.lang

import andel.editor.MutableEditor

internal object SplitLineMutation : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    splitLine(editor)
  }
}
