package fleet.frontend.lang

import andel.text.Text

import fleet.api.FileAddress
import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs

// see documentation for `NodeAspect`
interface NodeIndentAspect : NodeAspect {
  /**
   * Indent for child.
   * The returned indent should be absolute and ignore previous indent of the parent.
   * @param parent element's parent
   * @param child the inner element created from [lineStart] offset.
   * child is null if the element created from line with same indent as parent.
   * For example,
   * ```
   * fun foo(i: Int) {
   *   <<lineStart>>i
   * }
   *```
   * @param lineStart offset, that is a start of line that the indent is calculated.
   * It may down from parent start (see [child])
   * @param path the path of the file, that is used to retrieve settings from an editorconfig file.
   * @param text the content of the file
   * @param editorConfig returns the editor config associated with the file
   */
  fun indentForChild(parent: SyntaxNode, child: SyntaxNode?, lineStart: Offset, text: Text, path: FileAddress?, editorConfig: EditorConfigs): Indent

  /**
   * The companion object is this aspect's id. registerDefaultBlock passes `NodeIndentAspect.Id`
   * into NodeAspectKey to register indent providers for a node type.
   */
  companion object Id : NodeAspectId<NodeIndentAspect>
}
