/*
 * Moves carets and deletes text by words in a multi-caret editor. Word bounds come either from
 * textLeft/textRight stepping across the text or from wordAround, which limits the search to the
 * nearest enclosing syntax node that carries a WordNodeAspect. Each delete command reads one text
 * snapshot and makes one deletion per caret. It folds these into a single Operation and applies it
 * in one EDIT command under DeleteUndoGroupKey, so a multi-caret delete forms one edit.
 */
package fleet.frontend.lang

import andel.editor.Caret
import andel.editor.EditorCommandType
import andel.editor.MutableEditor
import andel.editor.carets
import andel.editor.moveAllCarets
import andel.operation.Operation
import andel.operation.plus
import andel.text.TextRange
import andel.text.TextView
import andel.text.charSequence
import andel.text.textAround
import andel.text.textLeft
import andel.text.textRight
import andel.undo.DeleteUndoGroupKey
import fleet.ast.NodeAspectMap
import fleet.ast.getActualAstAtOffset
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.lang.aspects.IJNodeAspect

/**
 * Walks from the leaf at the offset up through its ancestors and takes the first node that has a
 * WordNodeAspect. That node's range then bounds textAround, so a word cannot extend past the node.
 */
fun wordAround(tree: SyntaxNode?, aspectMap: NodeAspectMap<WordNodeAspect>, offset: Long, text: TextView, honorCamelHumps: Boolean = false): TextRange {
  val wordLeaf = tree
    ?.leafByOffset(offset)
    ?.ancestors()
    ?.firstNotNullOfOrNull { wrapLeaf ->
      val aspect = wrapLeaf.type as? WordNodeAspect ?: aspectMap[wrapLeaf.type]
      aspect?.let { IJNodeAspect(wrapLeaf, aspect) }
    }
  // Without a word node around the offset, the whole text bounds the search
  return wordLeaf?.node?.textRange.let { textAround(offset, text, it ?: TextRange(0L, text.charCount), honorCamelHumps)  }
}

/**
 * Steps left twice: end is the first boundary left of the caret and start the one before it.
 * moveToPrevWord only uses end.
 */
private fun prevWord(caret: Caret, text: TextView, honorCamelHumps: Boolean): TextRange {
  val end = textLeft(caret.offset, text, honorCamelHumps, goByTokens = false)
  val start = textLeft(end, text, honorCamelHumps, goByTokens = false)
  return TextRange(start, end)
}

/**
 * Steps right twice: start is the first boundary right of the caret and end the next one.
 * moveToNextWord only uses start.
 */
private fun nextWord(caret: Caret, text: TextView, honorCamelHumps: Boolean): TextRange {
  val start = textRight(caret.offset, text, honorCamelHumps,goByTokens = false)
  val end = textRight(start, text, honorCamelHumps, goByTokens = false)
  return TextRange(start, end)
}

fun MutableEditor.moveToPrevWord(honorCamelHumps: Boolean, expandSelection: Boolean = false) {
  val text = document.text.view()
  moveAllCarets { caret ->
    val word = prevWord(caret, text, honorCamelHumps)
    caret.move(caret.position.move(word.end, expandSelection))
  }
}

fun MutableEditor.moveToNextWord(honorCamelHumps: Boolean, expandSelection: Boolean = false) {
  val text = document.text.view()
  moveAllCarets { caret ->
    val word = nextWord(caret, text, honorCamelHumps)
    caret.move(caret.position.move(word.start, expandSelection))
  }
}

fun MutableEditor.deleteWordBackward(honorCamelHumps: Boolean) {
  val text = document.text.view();
  // A selection is deleted exactly as selected. Otherwise the deletion runs from the caret back to
  // the boundary textLeft finds with goByTokens = true, whereas caret movement uses false.
  val operation = carets.map { caret ->
    when {
      caret.hasSelection() -> {
        val textToDelete = text.charSequence(caret.position.selectionStart, caret.position.selectionEnd)
        Operation.deleteAt(caret.position.selectionStart, textToDelete.toString(), text.charCount)
      }

      else -> {
        val start = textLeft(caret.offset, text, honorCamelHumps, goByTokens = true)
        val textToDelete = text.charSequence(start, caret.offset)
        Operation.deleteAt(start, textToDelete.toString(), text.charCount)
      }
    }
  }.fold(Operation.empty()) { op1, op2 -> op1 + op2 }
  // Grouping under DeleteUndoGroupKey makes these deletions undo as a group.
  command(EditorCommandType.EDIT, DeleteUndoGroupKey) {
    document.edit(operation)
  }
}

fun MutableEditor.deleteWordForward(honorCamelHumps: Boolean) {
  val text = document.text.view()
  val operation = carets.map { caret ->
    when {
      caret.hasSelection() -> {
        val textToDelete = text.charSequence(caret.position.selectionStart, caret.position.selectionEnd)
        Operation.deleteAt(caret.position.selectionStart, textToDelete.toString(), text.charCount)
      }

      else -> {
        // Mirrors deleteWordBackward: the range runs from the caret to the token-aware boundary on
        // its right.
        val end = textRight(caret.offset, text, honorCamelHumps, goByTokens = true)
        val textToDelete = text.charSequence(caret.offset, end)
        Operation.deleteAt(caret.offset, textToDelete.toString(), text.charCount)
      }
    }
  }.fold(Operation.empty()) { op1, op2 -> op1 + op2 }
  command(EditorCommandType.EDIT, DeleteUndoGroupKey) {
    document.edit(operation)
  }
}

fun MutableEditor.deleteWord() {
  val text = document.text
  val view = text.view()
  val operation = carets.map { caret ->
    when {
      caret.hasSelection() -> {
        val textToDelete = view.charSequence(caret.position.selectionStart, caret.position.selectionEnd)
        Operation.deleteAt(caret.position.selectionStart, textToDelete.toString(), view.charCount)
      }

      else -> {
        // If no AST is available here, root is null and wordAround searches the whole text.
        val root = getActualAstAtOffset(caret.offset, caret.position.selectionStart, caret.position.selectionEnd)?.root()
        // honorCamelHumps keeps its default of false, so the whole word around the caret is
        // deleted.
        val word = wordAround(root,
                              getAspectMap(WordNodeAspect,WordNodeAspect::class),
                              caret.offset,
                              view)

        val textToDelete = view.charSequence(word.start, word.end)
        Operation.deleteAt(word.start, textToDelete.toString(), view.charCount)
      }
    }
  }.fold(Operation.empty()) { op1, op2 -> op1 + op2 }
  command(EditorCommandType.EDIT, DeleteUndoGroupKey) {
    document.edit(operation)
  }
}
