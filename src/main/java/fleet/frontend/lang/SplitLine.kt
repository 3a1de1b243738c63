package fleet.frontend.lang

import andel.editor.EditorCommandType
import andel.editor.MutableEditor
import andel.editor.defaultGroupKey
import andel.editor.moveCaret
import andel.editor.runForEachCaret

import fleet.frontend.lang.enterHandler.breakLineAtCaret
import fleet.frontend.lang.indent.indenter

/**
 * Breaks the line at every caret: the rest of the line goes to a new, indented line, and the caret stays
 * where it was.
 */
fun splitLine(editor: MutableEditor) {
  editor.command(EditorCommandType.EDIT, editor.defaultGroupKey(EditorCommandType.EDIT)) {
    val indenter = editor.document.indenter
    editor.runForEachCaret {
      val position = currentCaret.position
      val offset = minOf(position.selectionStart, position.selectionEnd, position.offset)
      breakLineAtCaret(indenter)
      moveCaret(offset)
    }
  }
}
