package fleet.frontend.lang.joinLines

import andel.editor.EditorCommandType
import andel.editor.MutableEditor
import andel.editor.carets
import andel.editor.defaultGroupKey
import andel.operation.Operation
import andel.operation.plus
import andel.text.Text
import andel.text.indentOfLine
import andel.text.lineEndOffset

import fleet.frontend.lang.JoinLinesHandlerEntity

import kotlinx.serialization.KSerializer

/**
 * A language's own way of joining lines, held by JoinLinesHandlerEntity.
 */
interface JoinLinesHandler {
  /**
   * The edit of [text] that joins [line] with the next one, whose break runs from [from] (the line's end) to [to]
   * (after the next line's indent), or null to leave the join to the next handler.
   */
  fun join(text: Text, line: Long, from: Long, to: Long): Operation?
}

/**
 * The order in which a language's join-lines handlers are asked.
 */
enum class JoinLinesHandlerPriority {
  HIGH, NORMAL, LOW;

  companion object {
    private object Serializer : KSerializer<JoinLinesHandlerPriority>

    fun serializer(): KSerializer<JoinLinesHandlerPriority> = Serializer
  }
}

/**
 * Joins each caret's line, or each selected line but the last, with the next one. The handlers are asked in
 * priority order and the first answer wins; by default the line break and the next line's indent become one
 * space (none when the next line is blank or the line ends with whitespace).
 */
fun MutableEditor.joinLines() {
  val text = document.text
  val view = text.view()
  val handlers = JoinLinesHandlerEntity.all().sortedBy { it.priority }.map { it.handler }
  val lines = carets.flatMap {
    val first = view.lineAt(it.selection.start.toInt())
    first..maxOf(first, view.lineAt(it.selection.end.toInt()) - 1)
  }.distinct().filter { it + 1 < text.lineCount }
  val operation = lines.fold(Operation.empty()) { acc, line ->
    val from = view.lineEndOffset(line)
    val to = view.lineStartOffset(line + 1) + view.indentOfLine(line + 1)
    val separator = if (to == view.lineEndOffset(line + 1) || from == 0 || view[from - 1].isWhitespace()) "" else " "
    acc + (handlers.firstNotNullOfOrNull { it.join(text, line, from.toLong(), to.toLong()) }
           ?: Operation.replaceAt(from.toLong(), view.string(from, to), separator, text.charCount))
  }
  command(EditorCommandType.EDIT, defaultGroupKey(EditorCommandType.EDIT)) {
    document.edit(operation)
  }
}
