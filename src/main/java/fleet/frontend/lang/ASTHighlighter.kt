package fleet.frontend.lang

import fleet.ast.AST
import fleet.ast.ReducingZipper
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.SyntaxHighlighter
import noria.model.components.editor.TextAttributesKey

/**
 * Highlights an AST: each node gets the attribute keys that the node functions give it.
 */
class ASTHighlighter(nodeFunctions: List<(SyntaxNode) -> List<TextAttributesKey>>) : SyntaxHighlighter {
  override fun bind(ast: AST<*>?): ClosedSyntaxHighlighter<ReducingZipper<HighlightingState>> =
    TODO("highlighting: walk the AST and apply the node functions")
}

/**
 * The highlighter's state at a position of the text.
 */
class HighlightingState
