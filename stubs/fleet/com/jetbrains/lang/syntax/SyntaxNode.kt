// Stand-in of the host's fleet.com.jetbrains.lang.syntax package for this module's start and tests.
package fleet.com.jetbrains.lang.syntax

/**
 * A node of an immutable syntax tree: its type, the half-open range [startOffset, endOffset) it covers, that text,
 * and its children in document order. The constructor makes this node the parent of each child.
 */
open class SyntaxNode(
  val type: Any,
  val startOffset: Long,
  val endOffset: Long,
  text: String,
  children: List<SyntaxNode> = emptyList(),
) {
  val text: CharSequence = text

  internal val childNodes: List<SyntaxNode> = children
  private var parent: SyntaxNode? = null
  private var indexInParent: Int = -1

  init {
    children.forEachIndexed { index, child ->
      child.parent = this
      child.indexInParent = index
    }
  }

  fun parent(): SyntaxNode? = parent

  fun prevSibling(): SyntaxNode? = parent?.childNodes?.getOrNull(indexInParent - 1)

  fun nextSibling(): SyntaxNode? = parent?.childNodes?.getOrNull(indexInParent + 1)

  fun firstChild(): SyntaxNode? = childNodes.firstOrNull()

  fun lastChild(): SyntaxNode? = childNodes.lastOrNull()
}

/** This node first, then its parent, and so on up to the root. */
fun SyntaxNode.ancestors(): Sequence<SyntaxNode> = generateSequence(this) { it.parent() }

fun SyntaxNode.children(): List<SyntaxNode> = childNodes

/** The deepest node in this subtree with start <= offset < end, or null when the offset is outside. */
fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? {
  if (offset < startOffset || offset >= endOffset) return null
  var node = this
  while (true) {
    node = node.childNodes.firstOrNull { offset >= it.startOffset && offset < it.endOffset } ?: return node
  }
}

fun SyntaxNode.leafByOffset(offset: Int): SyntaxNode? = leafByOffset(offset.toLong())

/** The leaf just before this node in document order, or null at the start of the tree. */
fun SyntaxNode.leafLeft(): SyntaxNode? {
  val prev = ancestors().firstNotNullOfOrNull { it.prevSibling() } ?: return null
  return generateSequence(prev) { it.lastChild() }.last()
}

/** The leaf just after this node in document order, or null at the end of the tree. */
fun SyntaxNode.leafRight(): SyntaxNode? {
  val next = ancestors().firstNotNullOfOrNull { it.nextSibling() } ?: return null
  return generateSequence(next) { it.firstChild() }.last()
}

val SyntaxNode.length: Long
  get() = endOffset - startOffset

/** The leaves going left from [node], starting with [node] itself when [includeNodeItself] is true. */
fun sequenceLeft(node: SyntaxNode, includeNodeItself: Boolean): Sequence<SyntaxNode> =
  generateSequence(if (includeNodeItself) node else node.leafLeft()) { it.leafLeft() }

/** The leaves going right from [node], starting with [node] itself when [includeNodeItself] is true. */
fun sequenceRight(node: SyntaxNode, includeNodeItself: Boolean): Sequence<SyntaxNode> =
  generateSequence(if (includeNodeItself) node else node.leafRight()) { it.leafRight() }
