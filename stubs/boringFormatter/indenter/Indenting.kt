// Stand-in of the host's boringFormatter.indenter package for this module's start and tests.
package boringFormatter.indenter

import boringFormatter.TextContent
import fleet.ast.NodeAspectProvider

/** Indent options: the indent and continuation sizes, the tab width, and whether indents use tabs. */
data class IndentingEditorSettings(
  val indentSize: Int,
  val continuationIndentSize: Int,
  val tabSize: Int,
  val useTabs: Boolean,
)

/** What the formatter hands to a language's custom indenter. */
class CustomIndenterArguments(val text: TextContent, val settings: IndentingEditorSettings, val aspects: NodeAspectProvider)

/** The column width of the leading whitespace of [line], with tabs expanded to the next tab stop. */
fun getAbsoluteIndentSize(settings: IndentingEditorSettings, line: CharSequence): Int {
  var column = 0
  for (char in line) {
    column = when (char) {
      ' ' -> column + 1
      '\t' -> (column / settings.tabSize + 1) * settings.tabSize
      else -> return column
    }
  }
  return column
}

/** The whitespace that reaches column [indentSize]: tabs then spaces when the settings use tabs, spaces otherwise. */
fun getIndentString(settings: IndentingEditorSettings, indentSize: Int): String {
  if (indentSize <= 0) return ""
  if (!settings.useTabs) return " ".repeat(indentSize)
  return "\t".repeat(indentSize / settings.tabSize) + " ".repeat(indentSize % settings.tabSize)
}

fun getIndentString(settings: IndentingEditorSettings, indentSize: Long): String =
  getIndentString(settings, indentSize.toInt())
