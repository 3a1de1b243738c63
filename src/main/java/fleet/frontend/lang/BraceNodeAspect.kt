package fleet.frontend.lang

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import noria.model.components.editor.SuggestClosing

/**
 * Marks opening and closing brace tokens. A node type may implement it itself.
 */
interface BraceNodeAspect : NodeAspect {
  val isRight: Boolean

  companion object Id : NodeAspectId<BraceNodeAspect>
}

/**
 * A brace pair made of one symbol each, which can suggest auto-closing.
 */
interface SimpleBraceNodeAspect : BraceNodeAspect {
  val nodeType: Any
  val pairedNodeType: Any
  val symbol: String
  val pairedSymbol: String

  fun shouldSuggestClosing(syntaxNode: SyntaxNode): SuggestClosing
}
