package fleet.frontend.lang.enterHandler

import andel.editor.EditorCommandType
import andel.editor.MutableDocument
import andel.editor.MutableEditor
import andel.editor.TransientEditor
import andel.editor.defaultGroupKey
import andel.editor.moveCaret
import andel.editor.runForEachCaret
import andel.operation.Operation
import andel.text.trailingWhiteSpaceAtOffset
import andel.undo.UndoGroupKey

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.entities

import fleet.ast.getActualAST
import fleet.frontend.lang.EnterHandlerEntity
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.desiredIndent
import fleet.frontend.lang.indent.indenter
import fleet.frontend.lang.indent.previousLineIndent
import fleet.frontend.language.languageId

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Breaks the line at every caret and indents the new line, as Enter does, in one command of the undo
 * group (the default edit group when none is given).
 */
fun MutableEditor.wrapLine(undoGroupKey: UndoGroupKey? = null) {
  command(EditorCommandType.EDIT, undoGroupKey ?: defaultGroupKey(EditorCommandType.EDIT)) {
    val indenter = document.indenter
    runForEachCaret {
      runToCompletion { performEnterWithIndenter(indenter) }
    }
  }
}

/**
 * Enter at the current caret: the language's enter handlers' preprocessEnter, the line break with the new
 * line indented by [indenter] for Enter, then their postProcessEnter. The caret ends after the new indent.
 */
suspend fun TransientEditor.performEnterWithIndenter(indenter: Indenter?) {
  val handlers = document.enterHandlers()
  for (handler in handlers) with(handler) { preprocessEnter() }
  breakLineAtCaret(indenter)
  for (handler in handlers) with(handler) { postProcessEnter() }
}

/**
 * Replaces the current caret's selection and the blanks after it with a line break, and indents the new
 * line by [indenter] for Enter; without an indenter or syntax the new line keeps the previous line's
 * indent. The caret ends after the indent.
 */
internal fun TransientEditor.breakLineAtCaret(indenter: Indenter?) {
  val position = currentCaret.position
  val text = document.text
  val view = text.view()
  val from = minOf(position.selectionStart, position.selectionEnd, position.offset)
  val selectionEnd = maxOf(position.selectionStart, position.selectionEnd, position.offset)
  val to = selectionEnd + view.trailingWhiteSpaceAtOffset(selectionEnd.toInt())
  document.edit(Operation.replaceAt(from, view.string(from.toInt(), to.toInt()), "\n", text.charCount))
  val lineStart = from + 1
  val ast = getActualAST()
  val indent =
    if (indenter != null && ast != null) desiredIndent(lineStart, ast, indenter, document, IndentingMode.ADJUST_ON_ENTER)
    else previousLineIndent(document.text, lineStart)
  document.edit(Operation.insertAt(lineStart, indent, document.text.charCount))
  moveCaret(lineStart + indent.length)
}

/**
 * The enter handlers of the document's language, in registration order.
 */
internal fun MutableDocument.enterHandlers(): List<EnterHandler> =
  languageId?.takeIf { DbContext.isBound() }
    ?.let { lid -> entities(EnterHandlerEntity.languageIdAttr, lid).map { it.handler } }
    .orEmpty()

/**
 * Runs the enter handlers of a non-suspending caller; they complete without waiting.
 */
private fun runToCompletion(block: suspend () -> Unit) {
  var result: Result<Unit>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  (result ?: throw IllegalStateException("an enter handler suspended")).getOrThrow()
}
