/*
 * When Enter is pressed with the caret on a leaf of the configured character-literal token type,
 * preprocessing moves the caret to that leaf's start, and postprocessing reindents the caret's
 * line. Preprocessing returns false for any other leaf, or when no leaf is found at the caret.
 */
package fleet.frontend.lang.enterHandler

import andel.editor.CaretPosition
import andel.editor.TransientEditor
import andel.text.textLineAtOffset

import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.indenter
import fleet.frontend.lang.typingAssist.replaceIndent

open class CharLiteralEnterHandler(private val charLiteralTokenType: Any) : EnterHandlerAdapter() {
  override suspend fun TransientEditor.doPreprocess(): Boolean {
    // Both hooks assert that an actual AST exists and throw if it is null.
    val ast = getActualAST()!!
    val root = ast.root()
    val offset = currentCaret.offset
    val elementAtOffset = root.leafByOffset(offset) ?: return false
    if (elementAtOffset.type != charLiteralTokenType)
      return false
    multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(elementAtOffset.startOffset))))
    return true
  }

  override suspend fun TransientEditor.doPostprocess() {
    val ast = getActualAST()!!
    val root = ast.root()
    // Start of the line holding the caret; the indent is computed and replaced from this offset.
    val offset = document.text.view().textLineAtOffset(currentCaret.offset.toInt()).fromChar
    // With no indenter, or no result from it, the indent falls back to empty.
    val indent = document.indenter?.indent(offset, root,
                                                IndentingContext.from(document), IndentingMode.ADJUST_ON_ENTER)?.indent ?: ""
    replaceIndent(document.text.view().textLineAtOffset(offset.toInt()), indent)
    // The caret ends right after the inserted indent, at the literal's start.
    multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(offset + indent.length))))
  }
}
