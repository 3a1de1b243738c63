// Stand-in of the host's noria.model.components.editor package for this module's start and tests.
package noria.model.components.editor

import andel.editor.CaretPosition
import andel.editor.MutableEditor
import andel.editor.moveAllCarets
import andel.text.Text
import andel.text.TextRange
import andel.text.textLineAtOffset
import fleet.util.CancellationToken
import noria.model.DataKey
import java.text.BreakIterator

enum class Direction { FORWARD, BACKWARD, UP, DOWN }

/** The editor widget as the action data context sees it. */
interface EditorView {
  val oneLine: Boolean
}

interface EditorModel {
  val editor: EditorView
}

object EditorDataKeys {
  val editorModel: DataKey<EditorModel> = DataKey("editorModel")
}

/** Where [navigateAllCarets] moves each caret. */
sealed interface CaretNavigation

/** To the end of the caret's line. */
object End : CaretNavigation

val end: CaretNavigation = End

val navigateAllCarets: MutableEditor.(CaretNavigation) -> Unit = { navigation ->
  when (navigation) {
    End -> moveAllCarets { caret ->
      caret.move(CaretPosition(document.text.view().textLineAtOffset(caret.offset.toInt()).toChar))
    }
  }
}

sealed class SuggestClosing {
  object None : SuggestClosing()
  data class Visible(val symbol: String, val pairedSymbol: String) : SuggestClosing()
}

/** The start of the grapheme cluster that ends at [offset], or null at the start of the text. */
fun previousGraphemeCluster(text: Text, offset: Long): Long? {
  if (offset <= 0) return null
  val iterator = BreakIterator.getCharacterInstance()
  iterator.setText(text.toString())
  return iterator.preceding(offset.toInt()).toLong()
}

/** Finds the braces of the pair at an offset. */
interface BraceMatcher<T> {
  fun findBraces(ast: T?, offset: Long, cancellationToken: CancellationToken): List<TextRange>
}
