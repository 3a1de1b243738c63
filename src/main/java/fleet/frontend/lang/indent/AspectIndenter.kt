package fleet.frontend.lang.indent

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.lang.Indent
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.formatter.toEditorConfigs
import fleet.frontend.lang.formatter.toIndentingEditorSettings

/**
 * Indents by the [NodeIndentAspect]s of the node types. From the node that starts the line, it climbs to
 * the nearest ancestor whose type has a NodeIndentAspect (registered for the type, or implemented by the
 * type itself) and takes that aspect's indent for the line, as is. Where no ancestor has one, the line
 * gets the [DefaultNodeIndent] of its parent.
 */
object AspectIndenter : Indenter {
  override fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent {
    val text = context.text
    val view = text.view()
    val line = view.lineAt(offset.toInt())
    val lineStart = view.lineStartOffset(line).toLong()
    val child = nodeStartingFromTheLine(line, root, text)
    // A line with no node yet, such as a fresh line after Enter, lies in the innermost node around its
    // start; a line whose node is the root itself is at the top level.
    val start = if (child != null) child.parent() ?: return Indent("")
                else root.leafByOffset(lineStart) ?: root.leafByOffset(lineStart - 1) ?: root
    val aspects = context.nodeAspectProvider.getAspectMap(NodeIndentAspect.Id)
    val editorConfigs = toIndentingEditorSettings(context.settings, context.path).toEditorConfigs()
    for (parent in start.ancestors()) {
      val aspect = parent.type as? NodeIndentAspect ?: aspects[parent.type] ?: continue
      return aspect.indentForChild(parent, child, lineStart, text, context.path, editorConfigs)
    }
    return DefaultNodeIndent.indentForChild(start, child, lineStart, text, context.path, editorConfigs)
  }
}
