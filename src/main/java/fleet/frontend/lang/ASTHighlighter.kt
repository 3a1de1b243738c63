package fleet.frontend.lang

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.TextRange
import andel.text.TextView

import fleet.ast.AST
import fleet.ast.ReducingZipper
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.SyntaxHighlighter
import noria.model.components.editor.TextAttributesKey

/**
 * Highlights an AST: each node gets the attribute keys that the node functions give it.
 */
class ASTHighlighter(private val nodeFunctions: List<(SyntaxNode) -> List<TextAttributesKey>>) : SyntaxHighlighter {
  override fun bind(ast: AST<*>?): ClosedSyntaxHighlighter<ReducingZipper<HighlightingState>> =
    object : ClosedSyntaxHighlighter<ReducingZipper<HighlightingState>> {
      override fun init(): ReducingZipper<HighlightingState> = ReducingZipper(HighlightingState(0L))

      // A node is highlighted in the first range it meets that starts at or after the state's offset, so
      // ranges asked one after another give each node once.
      override fun highlightRange(
        state: ReducingZipper<HighlightingState>,
        textView: TextView,
        range: TextRange
      ): Pair<List<Interval<*, TextAttributesKey>>, ReducingZipper<HighlightingState>> {
        val intervals = ArrayList<Interval<*, TextAttributesKey>>()
        fun visit(node: SyntaxNode) {
          if (node.endOffset <= range.start || node.startOffset >= range.end) return
          if (node.startOffset >= state.state.offset) {
            nodeFunctions.forEach { f -> f(node).forEach { intervals.add(Interval<Any?, TextAttributesKey>(node.startOffset, node.endOffset, it)) } }
          }
          node.children().forEach(::visit)
        }
        ast?.root()?.let(::visit)
        return intervals.sortedWith(Intervals.queryComparator) to ReducingZipper(HighlightingState(range.end))
      }
    }
}

/**
 * The highlighter's state at a position of the text: the [offset] up to which the text is highlighted.
 */
class HighlightingState(val offset: Long)
