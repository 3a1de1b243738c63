package fleet.frontend.lang

import andel.editor.CaretPosition
import andel.editor.MutableEditor
import andel.editor.carets
import andel.editor.moveAllCarets

import com.jetbrains.rhizomedb.entities

import fleet.ast.AST
import fleet.ast.NodeWithAspect
import fleet.ast.getActualAST
import fleet.ast.getActualAstAtOffset
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.EditorEntity
import fleet.common.document.asDocument
import fleet.kernel.change
import fleet.util.CancellationToken

import noria.model.components.editor.BraceMatcher
import noria.model.components.editor.Direction

/**
 * Moves each caret to the next (FORWARD) or previous (BACKWARD) symbol: a node whose type has a
 * [PresentableNodeAspect] that gives it an id.
 */
fun MutableEditor.gotoNextSymbol(direction: Direction) {
  val root = getActualAST()?.root() ?: return
  val aspects = getAspectMap(PresentableNodeAspect.Id, PresentableNodeAspect::class)
  val offsets = root.withDescendants()
    .mapNotNull { node ->
      val aspect = node.type as? PresentableNodeAspect ?: aspects[node.type]
      aspect?.takeIf { it.id(node) != null }?.let { NodeWithAspect(node, it).navigationOffset() }
    }
    .toSortedSet()
  moveAllCarets { caret ->
    val target = when (direction) {
      Direction.FORWARD -> offsets.firstOrNull { it > caret.offset }
      Direction.BACKWARD -> offsets.lastOrNull { it < caret.offset }
      else -> null
    }
    target?.let { caret.move(CaretPosition(it)) }
  }
}

private fun SyntaxNode.withDescendants(): Sequence<SyntaxNode> =
  sequenceOf(this) + children().asSequence().flatMap { it.withDescendants() }

/**
 * Moves each caret to a sibling (FORWARD, BACKWARD) of the node at it, to a node around it (UP) or inside it (DOWN).
 */
fun MutableEditor.structuralNavigation(direction: Direction) {
  val root = getActualAST()?.root() ?: return
  moveAllCarets { caret ->
    val offset = caret.offset
    val leaf = root.leafByOffset(offset) ?: return@moveAllCarets null
    // The largest node below the root that starts at the caret, else the leaf around it.
    val node = leaf.ancestors().takeWhile { it !== root }.lastOrNull { it.startOffset == offset } ?: leaf
    val target = when (direction) {
      Direction.FORWARD -> generateSequence(node.nextSibling()) { it.nextSibling() }.firstOrNull { it.text.isNotBlank() }
      Direction.BACKWARD -> generateSequence(node.prevSibling()) { it.prevSibling() }.firstOrNull { it.text.isNotBlank() }
      Direction.UP -> node.ancestors().firstOrNull { it.startOffset < offset }
      Direction.DOWN -> node.withDescendants().firstOrNull { it.startOffset > offset && it.text.isNotBlank() }
    }
    target?.let { caret.move(CaretPosition(it.startOffset)) }
  }
}

/**
 * Grows each selection to the enclosing word or node.
 */
fun expandSelection(editor: MutableEditor, honorCamelHumps: Boolean) {
  val root = editor.getActualAST()?.root()
  val view = editor.document.text.view()
  val aspects = getAspectMap(WordNodeAspect, WordNodeAspect::class)
  val before = editor.carets
  editor.moveAllCarets { caret ->
    val selection = caret.selection
    // The camel-hump part and the word at the selection start, then the nodes around it.
    val ranges = sequence {
      if (honorCamelHumps) yield(wordAround(root, aspects, selection.start, view, true))
      yield(wordAround(root, aspects, selection.start, view))
      root?.leafByOffset(selection.start)?.ancestors()?.forEach { yield(it.textRange) }
    }
    ranges.firstOrNull { selection in it && it.length > selection.length }?.let { caret.move(CaretPosition(it.end, it.start, it.end)) }
  }
  if (editor.carets != before) change {
    SelectionEntity.new(SelectionEntity.editorAttr to editor, SelectionEntity.beforeAttr to before, SelectionEntity.afterAttr to editor.carets)
  }
}

/**
 * Shrinks each selection back to the enclosed node or word.
 */
fun shrinkSelection(editor: MutableEditor, honorCamelHumps: Boolean) {
  entities(SelectionEntity.editorAttr, editor).lastOrNull { it.after == editor.carets }?.let { editor.multiCaret.moveCarets(it.before) }
}

/**
 * Selects the word around each caret, bounded by the nearest [WordNodeAspect] node.
 */
fun MutableEditor.selectWord(honorCamelHumps: Boolean) {
  val view = document.text.view()
  val aspects = getAspectMap(WordNodeAspect, WordNodeAspect::class)
  moveAllCarets { caret ->
    val root = getActualAstAtOffset(caret.offset, caret.position.selectionStart, caret.position.selectionEnd)?.root()
    val word = wordAround(root, aspects, caret.offset, view, honorCamelHumps)
    caret.move(CaretPosition(word.end, word.start, word.end))
  }
}

/**
 * Moves each caret from a brace to its pair, by the brace matcher of the editor's language.
 */
fun matchingBraceMutation(editorEntity: EditorEntity?): (MutableEditor) -> Unit = { editor ->
  editor.moveToMatchingBrace((editorEntity?.document?.asDocument() ?: editor.document).braceMatcher)
}

private fun MutableEditor.moveToMatchingBrace(matcher: BraceMatcher<AST<*>>) {
  val ast = getActualAST()
  moveAllCarets { caret ->
    val braces = matcher.findBraces(ast, caret.offset, CancellationToken.NonCancellable).sortedBy { it.start }
    if (braces.size < 2) return@moveAllCarets null
    val opening = braces.first()
    val closing = braces.last()
    // From the opening brace to the closing one, from anywhere else back to the opening one.
    caret.move(CaretPosition(if (caret.offset <= opening.end) closing.start else opening.start))
  }
}
