package fleet.frontend.lang

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey

/**
 * How a node appears in the symbols tree and the file structure.
 */
interface PresentableNodeAspect : NodeAspect {
  /**
   * The node that names [node], or null when it has none.
   */
  fun id(node: SyntaxNode): SyntaxNode?

  fun presentation(node: SyntaxNode): String?

  fun icon(node: SyntaxNode): ThemeKey<String>

  fun name(node: SyntaxNode): String? = id(node)?.text?.toString()

  fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true

  companion object Id : NodeAspectId<PresentableNodeAspect>
}
