package fleet.frontend.lang

import andel.editor.Document
import andel.intervals.IntervalsQuery

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * A language's own foldable regions of a document, in place of those of its FoldableNodeAspects.
 */
interface FoldableRegionsProvider {
  fun forDocument(document: Document): IntervalsQuery?
}

/**
 * The regions of the FoldableNodeAspects in the tree under [root].
 */
fun foldables(root: SyntaxNode): IntervalsQuery? =
  TODO("folding: collect the FoldableNodeAspect regions of the tree")
