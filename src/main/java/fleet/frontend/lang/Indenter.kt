package fleet.frontend.lang

import andel.text.Text

import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.TypingSettings

/**
 * Gives the absolute indent of the line that starts at offset, or null when it has no opinion.
 */
interface Indenter {
  fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent?
}

/**
 * Indents a whole range of lines in one pass: the desired indent of each line number.
 */
interface RangeIndenter {
  fun indentRange(lines: LongRange, root: SyntaxNode, text: Text, path: FileAddress?, settings: TypingSettings): Iterable<Pair<Long, Indent>>
}

/**
 * The line-break and spacing pass of the formatter.
 */
interface LineBreakerAndSpacer
