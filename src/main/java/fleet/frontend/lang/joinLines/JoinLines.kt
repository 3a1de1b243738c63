package fleet.frontend.lang.joinLines

import andel.editor.EditorCommandType
import andel.editor.MutableEditor
import andel.editor.carets
import andel.editor.defaultGroupKey
import andel.operation.Operation
import andel.operation.plus
import andel.text.indentOfLine
import andel.text.lineEndOffset

import kotlinx.serialization.KSerializer

/**
 * A language's own way of joining lines, held by JoinLinesHandlerEntity.
 */
interface JoinLinesHandler

/**
 * The order in which a language's join-lines handlers are asked.
 */
enum class JoinLinesHandlerPriority {
  ;

  companion object {
    private object Serializer : KSerializer<JoinLinesHandlerPriority>

    fun serializer(): KSerializer<JoinLinesHandlerPriority> = Serializer
  }
}

/**
 * Joins each caret's line with the next one: the line break and the next line's indent become one space
 * (none when the next line is blank).
 */
fun MutableEditor.joinLines() {
  val text = document.text
  val view = text.view()
  val lines = carets.map { view.lineAt(it.offset.toInt()) }.distinct().filter { it + 1 < text.lineCount }
  val operation = lines.fold(Operation.empty()) { acc, line ->
    val from = view.lineEndOffset(line)
    val nextStart = view.lineStartOffset(line + 1)
    val to = nextStart + view.indentOfLine(line + 1)
    val separator = if (to == view.lineEndOffset(line + 1)) "" else " "
    acc + Operation.replaceAt(from.toLong(), view.string(from, to), separator, text.charCount)
  }
  command(EditorCommandType.EDIT, defaultGroupKey(EditorCommandType.EDIT)) {
    document.edit(operation)
  }
}
