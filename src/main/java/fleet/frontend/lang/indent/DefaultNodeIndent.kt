package fleet.frontend.lang.indent

import andel.text.Text

import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.Indent
import fleet.frontend.lang.NodeIndentAspect

/**
 * The neutral indent: the indent of the line the parent starts on, with nothing added.
 */
object DefaultNodeIndent : NodeIndentAspect {
  override fun indentForChild(parent: SyntaxNode,
                              child: SyntaxNode?,
                              lineStart: Long,
                              text: Text,
                              path: FileAddress?,
                              editorConfig: EditorConfigs): Indent =
    Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, 0)
}
