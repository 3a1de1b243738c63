// Stand-in of the host's boringFormatter package for this module's start and tests.
package boringFormatter

import boringFormatter.indenter.IndentingEditorSettings
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** One line of a [TextContent], without its line break. */
class TextContentLine(val content: CharSequence)

/** The formatter's read-only text model. */
interface TextContent {
  fun lineAtCharOffset(offset: Long): TextContentLine
}

/** The column width of the indentation of the line on which [node] starts, with tabs expanded. */
fun getAbsoluteIndentSize(node: SyntaxNode, text: TextContent, settings: IndentingEditorSettings): Int =
  boringFormatter.indenter.getAbsoluteIndentSize(settings, text.lineAtCharOffset(node.startOffset).content)
