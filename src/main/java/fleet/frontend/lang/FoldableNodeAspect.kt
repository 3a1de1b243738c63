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

  /**
   * What the folded regions of [node] show; null for the editor's default.
   */
  fun placeholder(node: SyntaxNode): String? = null

  companion object Id : NodeAspectId<FoldableNodeAspect>
}

/**
 * Folds a multi-line comment as a whole; its placeholder is [multilineFoldingPlaceholder] of these arguments.
 */
class MultilineNodeFolding(private val prefix: String, private val linePrefix: Char?, private val suffix: String) : FoldableNodeAspect {
  override fun foldableRegions(node: SyntaxNode): List<TextRange> =
    if (node.text.contains('\n')) listOf(TextRange(node.startOffset, node.endOffset)) else emptyList()

  override fun placeholder(node: SyntaxNode): String = multilineFoldingPlaceholder(node.text, prefix, linePrefix, suffix)
}
