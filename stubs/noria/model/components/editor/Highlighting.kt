// Stand-in of the host's noria.model.components.editor package for this module's start and tests.
package noria.model.components.editor

import andel.intervals.Interval
import andel.text.TextRange
import andel.text.TextView
import fleet.ast.AST

class TextAttributesKey(val name: String)

/** A highlighter bound to one AST; the state [S] is threaded from one range to the next. */
interface ClosedSyntaxHighlighter<S> {
  fun init(): S
  fun highlightRange(state: S, textView: TextView, range: TextRange): Pair<List<Interval<*, TextAttributesKey>>, S>
}

interface SyntaxHighlighter {
  /** Binds the highlighter to [ast]; [close] gives the result its state type. */
  fun bind(ast: AST<*>?): ClosedSyntaxHighlighter<*>
}

@Suppress("UNCHECKED_CAST")
fun <S> SyntaxHighlighter.close(ast: AST<*>?): ClosedSyntaxHighlighter<S> = bind(ast) as ClosedSyntaxHighlighter<S>

val emptySyntaxHighlighter: SyntaxHighlighter = object : SyntaxHighlighter {
  override fun bind(ast: AST<*>?): ClosedSyntaxHighlighter<*> = object : ClosedSyntaxHighlighter<Unit> {
    override fun init() = Unit

    override fun highlightRange(state: Unit, textView: TextView, range: TextRange): Pair<List<Interval<*, TextAttributesKey>>, Unit> =
      emptyList<Interval<*, TextAttributesKey>>() to Unit
  }
}
