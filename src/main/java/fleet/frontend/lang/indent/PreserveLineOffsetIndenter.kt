/*
 * Provides an indenter that ignores the syntax tree, the indenting mode and everything in the
 * context except its text, and answers with the indent that the offset's line already has.
 */
package fleet.frontend.lang.indent

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.Indent
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode

/**
 * Keeps the line's current indent.
 */
object PreserveLineOffsetIndenter : Indenter {
  override fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent =
    Indent(currentLineIndent(context.text, offset))
}
