/*
 * Supplies indentation, indent guides and folding for a syntax node enclosed by a pair of brace
 * token types. Lines inside the braces are indented one indent size past an anchor, and the
 * closing brace lines up with that anchor. Children before the opening brace fall back to the
 * default node indent.
 */
package fleet.frontend.lang

import andel.text.Text
import andel.text.TextRange

import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.lang.indent.DefaultNodeIndent
import fleet.frontend.lang.indent.nodeStartLine
import fleet.frontend.lang.indent.nodeStartingFromTheLine

open class BaseBraceBlock(
  val lBrace: Any,
  val rBrace: Any,
  override val type: NodeIndentGuideType,
) : NodeIndentAspect, NodeIndentGuideAspect, FoldableNodeAspect {
  override fun indentForChild(parent: SyntaxNode,
                              child: SyntaxNode?,
                              lineStart: Long,
                              text: Text,
                              path: FileAddress?,
                              editorConfig: EditorConfigs): Indent {
    // Only the first child of the opening brace type counts. If there is none, every child gets
    // the default indent.
    val openingBrace = parent.children().firstOrNull { childToken ->
      childToken.type == lBrace
    }

    // Children before the opening brace, such as a header keyword, and the brace itself take the
    // default indent. A null child, meaning a new line with no node yet, is treated as inside the braces.
    if (openingBrace != null && (child == null || child.startOffset > openingBrace.startOffset)) {
      var openingAnchor = openingBrace
      // When opensLine is false for the brace, the anchor becomes the node that
      // nodeStartingFromTheLine finds, searching from the tree root, on the start line of the
      // parent's own parent. The block is then indented from that line rather than from the brace.
      if (!openingBrace.opensLine(text) && parent.parent() != null) {
        openingAnchor = nodeStartingFromTheLine(nodeStartLine(parent.parent()!!, text),
                                                parent.ancestors().last(),
                                                text)
      }
      // A closing brace gets no extra indent, so it sits at the anchor's position.
      if (child != null && child.type == rBrace)
        return Indent.createIndent(editorConfig, path, openingAnchor, text)
      else
        return Indent.createIndent(editorConfig, path, openingAnchor, text,
                                   editorConfig.indentSize(path))
    }
    else
      return DefaultNodeIndent.indentForChild(parent, child, lineStart, text, path, editorConfig)
  }

  override fun foldableRegions(node: SyntaxNode): List<TextRange> =
    bracedFoldableRegions(node, lBrace, rBrace)
}
