package fleet.frontend.lang

import andel.text.Text
import andel.text.indentOfLine

import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.editor.editorconfig.indentStyle

typealias Offset = Long

/**
 * The whitespace a line starts with.
 */
data class Indent(val indent: String) {
  companion object {
    /**
     * The column of [anchor]'s start plus [extra], in the file's indent style. With no anchor, [extra] alone.
     */
    fun createIndent(editorConfig: EditorConfigs, path: FileAddress?, anchor: SyntaxNode?, text: Text, extra: Int = 0): Indent {
      val tabWidth = tabWidth(editorConfig, path)
      val column = anchor?.let {
        val view = text.view()
        val lineStart = view.lineStartOffset(view.lineAt(it.startOffset.toInt()))
        columnOf(view.string(lineStart, it.startOffset.toInt()), tabWidth)
      } ?: 0
      return render(editorConfig, path, column + extra, tabWidth)
    }

    /**
     * The indent of the line [node] starts on plus [extra], in the file's indent style.
     */
    fun createIndentRelativeLineStart(editorConfig: EditorConfigs, path: FileAddress?, node: SyntaxNode, text: Text, extra: Int): Indent {
      val tabWidth = tabWidth(editorConfig, path)
      val view = text.view()
      val line = view.lineAt(node.startOffset.toInt())
      val lineStart = view.lineStartOffset(line)
      val column = columnOf(view.string(lineStart, lineStart + view.indentOfLine(line)), tabWidth)
      return render(editorConfig, path, column + extra, tabWidth)
    }

    private fun tabWidth(editorConfig: EditorConfigs, path: FileAddress?): Int =
      editorConfig["tab_width", path]?.toIntOrNull()?.takeIf { it > 0 } ?: editorConfig.indentSize(path)

    // Tabs advance to the next multiple of the tab width.
    private fun columnOf(chars: CharSequence, tabWidth: Int): Int =
      chars.fold(0) { column, char -> if (char == '\t') (column / tabWidth + 1) * tabWidth else column + 1 }

    private fun render(editorConfig: EditorConfigs, path: FileAddress?, columns: Int, tabWidth: Int): Indent =
      when {
        columns <= 0 -> Indent("")
        editorConfig.indentStyle(path) == "tab" -> Indent("\t".repeat(columns / tabWidth) + " ".repeat(columns % tabWidth))
        else -> Indent(" ".repeat(columns))
      }
  }
}
