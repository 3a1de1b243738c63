package fleet.frontend.lang

import andel.editor.Document
import andel.intervals.Interval
import andel.intervals.IntervalsQuery

import fleet.ast.getAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

/**
 * A language's own foldable regions of a document, in place of those of its FoldableNodeAspects.
 */
interface FoldableRegionsProvider {
  fun forDocument(document: Document): IntervalsQuery?
}

/**
 * The regions of the FoldableNodeAspects in the tree under [root].
 */
fun foldables(root: SyntaxNode): IntervalsQuery? {
  val aspects = getAspectMap(FoldableNodeAspect.Id, FoldableNodeAspect::class)
  val regions = ArrayList<Interval<*, String?>>()
  fun visit(node: SyntaxNode) {
    node.getAspect(aspects)?.let { aspect ->
      aspect.foldableRegions(node).mapTo(regions) { Interval<Any?, String?>(it.start, it.end, aspect.placeholder(node)) }
    }
    node.children().forEach(::visit)
  }
  visit(root)
  return IntervalsQuery(regions)
}
