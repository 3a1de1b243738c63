// Stand-in of the host's fleet.ast package for this module's start and tests.
package fleet.ast

import andel.editor.DocumentComponentKey
import andel.editor.MutableEditor
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** The immutable parse result of one document text. */
interface AST<T> {
  fun root(): SyntaxNode

  /** The tree of [after], which is [before] with [operation] applied. */
  fun adjust(before: Text, after: Text, operation: Operation): AST<T>
}

/** An AST made by running [parser] on the whole text; adjusting it parses the new text. */
class ParsedAST(private val text: Text, private val parser: (String) -> SyntaxNode) : AST<Unit> {
  private val root: SyntaxNode by lazy { parser(text.toString()) }

  override fun root(): SyntaxNode = root

  override fun adjust(before: Text, after: Text, operation: Operation): AST<Unit> = ParsedAST(after, parser)
}

/** The syntax of a document: present in `document.components` exactly when the document has syntax. */
class SyntaxDocumentComponent(val parser: (String) -> SyntaxNode) {
  private var parsed: ParsedAST? = null
  private var parsedText: Text? = null

  /** The AST of [text], parsed once per text. */
  fun ast(text: Text): AST<*> {
    if (parsedText !== text) {
      parsed = ParsedAST(text, parser)
      parsedText = text
    }
    return parsed!!
  }

  companion object : DocumentComponentKey<SyntaxDocumentComponent>
}

/** The AST of the editor's document as it is now, or null when the document has no syntax. */
fun MutableEditor.getActualAST(): AST<*>? =
  document.components[SyntaxDocumentComponent]?.ast(document.text)

/** The AST of the syntax that covers the offset or selection; a document has one syntax, the whole text's. */
fun MutableEditor.getActualAstAtOffset(offset: Long, selectionStart: Long = offset, selectionEnd: Long = offset): AST<*>? =
  getActualAST()

val SyntaxNode.textRange: TextRange
  get() = TextRange(startOffset, endOffset)

/** Marker of the per-node-type behaviour objects. */
interface NodeAspect

/** The typed identity of one aspect kind. */
interface NodeAspectId<A>

fun interface NodeAspectMap<out A> {
  operator fun get(nodeType: Any): A?
}

interface NodeAspectProvider {
  fun <A> getAspectMap(aspectId: NodeAspectId<A>): NodeAspectMap<A>
}

data class NodeWithAspect<out A>(val node: SyntaxNode, val aspect: A)

fun <A> SyntaxNode.getAspect(aspectMap: NodeAspectMap<A>): A? = aspectMap[type]

/** The incremental state of a highlighter over a tree. */
class ReducingZipper<T>(val state: T)
