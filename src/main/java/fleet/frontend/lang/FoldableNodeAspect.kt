package fleet.frontend.lang

import andel.text.TextRange

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * The ranges of a node that can be folded.
 */
interface FoldableNodeAspect : NodeAspect {
  fun foldableRegions(node: SyntaxNode): List<TextRange>

  companion object Id : NodeAspectId<FoldableNodeAspect>
}

/**
 * Folds a multi-line comment as a whole; its placeholder is [multilineFoldingPlaceholder] of these arguments.
 */
class MultilineNodeFolding(prefix: String, linePrefix: Char?, suffix: String) : FoldableNodeAspect {
  override fun foldableRegions(node: SyntaxNode): List<TextRange> =
    if (node.text.contains('\n')) listOf(TextRange(node.startOffset, node.endOffset)) else emptyList()
}
