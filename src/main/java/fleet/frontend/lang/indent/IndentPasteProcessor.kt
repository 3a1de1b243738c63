package fleet.frontend.lang.indent

import andel.text.indentOfLine

import fleet.ast.getActualAST
import fleet.frontend.editor.EditorPasteProcessor
import fleet.frontend.lang.IndentingContext
import fleet.kernel.plugins.PluginScope

/**
 * Re-indents the lines of pasted text. The first line is re-indented only when the paste starts it, that
 * is when only indentation precedes the paste on that line.
 */
fun indentPasteProcessor(pluginScope: PluginScope): EditorPasteProcessor = EditorPasteProcessor { pastedRange ->
  val indenter = document.indenter ?: return@EditorPasteProcessor
  val ast = getActualAST() ?: return@EditorPasteProcessor
  val view = document.text.view()
  val firstLine = view.lineAt(pastedRange.start.toInt())
  val lastLine = view.lineAt(maxOf(pastedRange.start, pastedRange.end - 1).toInt())
  val startsLine = view.lineStartOffset(firstLine) + view.indentOfLine(firstLine) >= pastedRange.start
  val fromLine = if (startsLine) firstLine else firstLine + 1
  if (fromLine > lastLine) return@EditorPasteProcessor
  document.edit(makeIndentSetOfLinesOperation(multiCaret, fromLine..lastLine, ast, indenter, IndentingContext.from(document)))
}
