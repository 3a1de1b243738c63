package fleet.frontend.lang.typingAssist

import andel.editor.TransientEditor
import andel.editor.insertBeforeCaret
import andel.text.charSequence
import andel.text.textLineAtOffset

import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset

private const val PAIRED_LEFT_BRACES = "([{"
private const val PAIRED_RIGHT_BRACES = ")]}"

suspend fun TransientEditor.getActualLeafUnderTheCaret(): SyntaxNode? =
  getActualAST()?.root()?.leafByOffset(currentCaret.offset)

/**
 * True when an opening brace is right before the caret and its closing partner right after it.
 */
fun TransientEditor.isPrevSymbolPairedBrace(): Boolean {
  val offset = currentCaret.offset
  if (offset < 1 || offset >= document.text.charCount) return false
  val chars = document.text.view().charSequence()
  val index = PAIRED_LEFT_BRACES.indexOf(chars[offset - 1])
  return index >= 0 && chars[offset] == PAIRED_RIGHT_BRACES[index]
}

/**
 * Breaks the line at the caret and repeats the current line's leading whitespace, with no other
 * continuation.
 */
fun TransientEditor.plainTextEnterHandler() {
  val offset = currentCaret.offset
  val line = document.text.view().textLineAtOffset(offset.toInt())
  val indent = document.text.view().charSequence(line.fromChar, offset).takeWhile { it == ' ' || it == '\t' }
  insertBeforeCaret("\n$indent")
}
