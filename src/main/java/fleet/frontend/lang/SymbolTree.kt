package fleet.frontend.lang

import andel.text.TextRange
import fleet.compose.theme.ThemeKey

/**
 * The outline of a file: one node per presentable syntax node. name is the part of presentation
 * that the symbols views match and highlight.
 */
data class SymbolTree(
  val key: SymbolTreeNodeKey,
  val name: String,
  val presentation: String?,
  val iconKey: ThemeKey<String>?,
  val range: TextRange?,
  val nameRange: TextRange?,
  val children: List<SymbolTree>,
)

/**
 * The key of a symbol within its parent's path: the start offset of its node.
 */
data class SymbolTreeNodeKey(val offset: Long)
