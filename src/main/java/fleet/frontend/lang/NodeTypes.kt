package fleet.frontend.lang

import andel.text.Text
import andel.text.TextRange
import andel.text.indentOfLine
import andel.text.line

import fleet.ast.NodeWithAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.compose.theme.ThemeKey
import fleet.frontend.lang.indent.nodeStartLine

val multilineClikeCommentFolding = MultilineNodeFolding("/*", '*', "*/")
val javaDocCommentFolding = MultilineNodeFolding("/**", '*', "*/")

fun NodeWithAspect<PresentableNodeAspect>.presentation(): String? = aspect.presentation(node)
fun NodeWithAspect<PresentableNodeAspect>.name(): String? = aspect.name(node)
fun NodeWithAspect<PresentableNodeAspect>.icon(): ThemeKey<String> = aspect.icon(node)
fun NodeWithAspect<PresentableNodeAspect>.navigationOffset(): Offset = aspect.idStart(node)
fun NodeWithAspect<PresentableNodeAspect>.idRange(): TextRange = aspect.idRange(node)

/**
 * Navigation falls back to the node start when the aspect gives no id.
 */
private fun PresentableNodeAspect.idStart(node: SyntaxNode): Offset = id(node)?.startOffset ?: node.startOffset

fun PresentableNodeAspect.idRange(node: SyntaxNode): TextRange {
  val idNode = id(node)
  // With no id node the range is empty at the node start. For example, a node at 10 gives
  // TextRange(10, 10).
  return TextRange(idNode?.startOffset ?: node.startOffset, idNode?.endOffset ?: node.startOffset)
}

fun NodeWithAspect<PresentableNodeAspect>.canContainsPresentableChildren(): Boolean = aspect.canContainsPresentableChildren(node)

/**
 * Computes brace-based foldable regions.
 * @param lBrace left brace node type
 * @param rBrace right brace node type
 */
fun bracedFoldableRegions(node: SyntaxNode, lBrace: Any, rBrace: Any): List<TextRange> {
  // Single-line nodes never fold.
  if (!node.text.contains('\n')) return emptyList()
  val opening = node.children().firstOrNull { it.type == lBrace } ?: return emptyList()
  val closing = node.children().lastOrNull { it.type == rBrace }
  // A missing closing brace folds up to the node end.
  val end = closing?.startOffset ?: node.endOffset
  // Prevents empty ranges, e.g. when the closing brace directly follows the opening one.
  return if (end > opening.endOffset)
    listOf(TextRange(opening.endOffset, end))
  else
    emptyList()
}

/**
 * Registers a block that provides multiple implementations
 * related to code structure.
 *
 * The block is registered for the following node aspects:
 * - [NodeIndentAspect]: handles how child nodes are indented within the block.
 * - [FoldableNodeAspect]: defines whether the block can be folded (collapsed/expanded) in the editor.
 * - [NodeIndentGuideAspect]: specifies whether the block should display indent guides in the code editor.
 */
fun AspectsRegistrar.registerDefaultBlock(elementType: Any, f: () -> BaseBraceBlock) {
  // One factory backs all three aspect keys for the same node type.
  register(NodeAspectKey(NodeIndentAspect.Id, elementType), f)
  register(NodeAspectKey(FoldableNodeAspect.Id, elementType), f)
  register(NodeAspectKey(NodeIndentGuideAspect.Id, elementType), f)
}

// The method checks whether there is anything between the indent and the beginning of the AST node.
fun SyntaxNode.opensLine(text: Text): Boolean =
  text.view().let { view ->
    val nodeStartLine = nodeStartLine(this, text).line
    val lineStartOffset = view.lineStartOffset(nodeStartLine)
    val indent = view.indentOfLine(nodeStartLine)
    // True only when the node is the first non-indent character. For example, line start 40 with
    // indent 2 matches a node at 42.
    lineStartOffset + indent == startOffset.toInt()
  }

internal fun multilineFoldingPlaceholder(text: CharSequence, prefix: String, linePrefix: Char?, suffix: String): String {
  val textCleared = text.removePrefix(prefix).removeSuffix(suffix)
  var resultContent = ""
  for (line in textCleared.trim().lineSequence()) {
    val content = when {
      linePrefix != null -> {
        // Also strips leading linePrefix characters, such as the '*' on comment continuation
        // lines.
        line.trimStart(' ', '\t', linePrefix).trimEnd()
      }
      else -> {
        line.trimStart(' ', '\t').trimEnd()
      }
    }
    if (content.isNotEmpty()) {
      if (resultContent.isNotEmpty()) {
        resultContent += " ..."
        break
      }
      else {
        resultContent += content
      }
    }
  }
  // Truncation runs after " ..." is appended, so the result is at most 53 characters.
  if (resultContent.length > 50) {
    resultContent = resultContent.take(50) + "..."
  }
  if (resultContent.isEmpty()) {
    resultContent = "..."
  }
  return "$prefix $resultContent $suffix"
}
