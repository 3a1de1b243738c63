package fleet.frontend.lang

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys

/**
 * This object defines behavior for nodes that **should not be displayed** in the UI.
 * It explicitly implements the [PresentableNodeAspect] interface and specifies how such nodes
 * should be treated in various contexts.
 */
object NonPresentableNode : PresentableNodeAspect {
  /**
   * Returns the identifier for the node.
   * Since this node is not presentable, no ID is provided.
   */
  override fun id(node: SyntaxNode): SyntaxNode? = null

  /**
   * Returns the text representation of the node.
   * This implementation returns `null`, meaning the node has no displayable content.
   */
  override fun presentation(node: SyntaxNode): String? = null

  /**
   * Returns the icon associated with the node.
   * Provides the "error" icon.
   */
  override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.error
}
