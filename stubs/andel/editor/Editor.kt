// Stand-in of the host's andel.editor package for this module's start and tests.
package andel.editor

import andel.operation.Operation
import andel.operation.Sticky
import andel.operation.plus
import andel.operation.transformOffset
import andel.text.Text
import andel.text.TextRange
import andel.undo.UndoGroupKey

interface Editor {
  val document: MutableDocument

  val multiCaret: MultiCaret

  val layout: EditorLayout
}

interface MutableEditor : Editor {
  /** Runs [body] as one undoable command of that undo group. */
  fun command(type: EditorCommandType, undoGroupKey: UndoGroupKey, body: () -> Unit)
}

/**
 * Editing context of one caret, [currentCaret].
 */
interface TransientEditor : MutableEditor {
  val currentCaret: Caret

  val originalEditor: Editor
}

interface MultiCaret {
  /** Sorted by offset. */
  val carets: List<Caret>

  val primaryCaret: Caret

  /** Replaces the carets that have the ids of [carets]. */
  fun moveCarets(carets: List<Caret>)
}

data class CaretId(val id: Long)

data class CaretPosition(val offset: Long, val selectionStart: Long = offset, val selectionEnd: Long = offset) {
  /** With [expandSelection] the selection keeps its other end and reaches [offset]; else it is dropped. */
  fun move(offset: Long, expandSelection: Boolean): CaretPosition {
    if (!expandSelection) return CaretPosition(offset)
    val anchor = if (this.offset == selectionStart) selectionEnd else selectionStart
    return CaretPosition(offset, minOf(anchor, offset), maxOf(anchor, offset))
  }
}

data class Caret(val position: CaretPosition, val caretId: CaretId) {
  val offset: Long get() = position.offset

  val selection: TextRange get() = TextRange(position.selectionStart, position.selectionEnd)

  fun hasSelection(): Boolean = position.selectionStart != position.selectionEnd

  fun move(position: CaretPosition): Caret = copy(position = position)
}

enum class EditorCommandType { EDIT }

class EditorLayout {
  val inlays: EditorInlays = EditorInlays()
}

/** The stand-in editor shows no inlays. */
class EditorInlays {
  @Suppress("UNUSED_PARAMETER")
  fun query(from: Long, to: Long): List<Any> = emptyList()
}

/**
 * The multi-caret editor of a [DocumentImpl]. Carets stay sorted by offset and follow every edit of
 * the document (a caret at an insertion point stays before the inserted text); carets that meet
 * merge, except while [runForEachCaret] runs. Outside [runForEachCaret] the current caret is the
 * primary one (the first of [carets] given).
 */
class EditorImpl(override val document: MutableDocument, carets: List<CaretPosition>) : TransientEditor, MultiCaret {
  private var caretList: List<Caret> =
    carets.ifEmpty { listOf(CaretPosition(0L)) }.mapIndexed { i, position -> Caret(position, CaretId(i.toLong())) }

  private val primaryId: CaretId = caretList.first().caretId

  private var currentId: CaretId? = null

  init {
    setCarets(caretList)
    (document as DocumentImpl).editListeners.add { operation ->
      setCarets(caretList.map { caret ->
        val position = caret.position
        caret.move(CaretPosition(
          operation.transformOffset(position.offset, Sticky.LEFT),
          operation.transformOffset(position.selectionStart, Sticky.LEFT),
          operation.transformOffset(position.selectionEnd, Sticky.LEFT)))
      })
    }
  }

  override val multiCaret: MultiCaret get() = this

  override val layout: EditorLayout = EditorLayout()

  override val originalEditor: Editor get() = this

  override val carets: List<Caret> get() = caretList

  override val primaryCaret: Caret
    get() = caretList.firstOrNull { it.caretId == primaryId } ?: caretList.first()

  override val currentCaret: Caret
    get() = currentId?.let { id -> caretList.first { it.caretId == id } } ?: primaryCaret

  override fun moveCarets(carets: List<Caret>) {
    val moved = carets.associateBy { it.caretId }
    setCarets(caretList.map { moved[it.caretId] ?: it })
  }

  override fun command(type: EditorCommandType, undoGroupKey: UndoGroupKey, body: () -> Unit) {
    body()
  }

  /**
   * Runs [body] once per caret, in ascending offset order, with that caret current; each run sees
   * the edits of the earlier ones. Called while a caret is current, it runs for that caret only.
   */
  internal fun forEachCaret(body: TransientEditor.() -> Unit) {
    if (currentId != null) {
      body()
      return
    }
    try {
      for (id in caretList.map { it.caretId }) {
        currentId = id
        body()
      }
    }
    finally {
      currentId = null
      setCarets(caretList)
    }
  }

  private fun setCarets(list: List<Caret>) {
    val sorted = list.sortedBy { it.offset }
    caretList =
      if (currentId != null) sorted
      else sorted.groupBy { it.offset }.values.map { same -> same.firstOrNull { it.caretId == primaryId } ?: same.first() }
  }
}

val Editor.carets: List<Caret> get() = multiCaret.carets

private object EditUndoGroupKey : UndoGroupKey

@Suppress("UNUSED_PARAMETER")
fun MutableEditor.defaultGroupKey(type: EditorCommandType): UndoGroupKey = EditUndoGroupKey

fun MutableEditor.runForEachCaret(body: TransientEditor.() -> Unit) {
  (this as EditorImpl).forEachCaret(body)
}

/** Deletes `[from, to)`. */
fun TransientEditor.delete(from: Long, to: Long) {
  val text = document.text
  document.edit(Operation.deleteAt(from, text.view().string(from.toInt(), to.toInt()), text.charCount))
}

fun TransientEditor.deleteBeforeCaret(count: Long) {
  val offset = currentCaret.offset
  delete(offset - count, offset)
}

fun TransientEditor.deleteAfterCaret(count: Long) {
  val offset = currentCaret.offset
  delete(offset, offset + count)
}

fun TransientEditor.deleteAfterCaret(count: Int) {
  deleteAfterCaret(count.toLong())
}

/** One operation over the current text deleting, before each listed caret, its count of chars. */
fun Editor.deleteBeforeCaretsOperation(counts: Map<CaretId, Long>): Operation =
  deleteAtCaretsOperation(counts) { offset, count -> offset - count }

/** One operation over the current text deleting, after each listed caret, its count of chars. */
fun Editor.deleteAfterCaretOperation(counts: Map<CaretId, Long>): Operation =
  deleteAtCaretsOperation(counts) { offset, _ -> offset }

private fun Editor.deleteAtCaretsOperation(counts: Map<CaretId, Long>, start: (Long, Long) -> Long): Operation {
  val text = document.text
  return carets.fold(Operation.empty()) { acc, caret ->
    val count = counts[caret.caretId] ?: return@fold acc
    val from = start(caret.offset, count)
    acc + Operation.deleteAt(from, text.view().string(from.toInt(), (from + count).toInt()), text.charCount)
  }
}

/** Types [input] at the current caret, replacing its selection; the caret ends after the input. */
fun TransientEditor.handleDefaultTyping(input: String) {
  val position = currentCaret.position
  val text = document.text
  document.edit(Operation.replaceAt(
    position.selectionStart,
    text.view().string(position.selectionStart.toInt(), position.selectionEnd.toInt()),
    input,
    text.charCount))
  moveCaret(position.selectionStart + input.length)
}

fun MutableEditor.insertAtAllCarets(text: String) {
  runForEachCaret { insertBeforeCaret(text) }
}

fun MutableEditor.insertBeforeCarets(texts: Map<CaretId, String>) {
  runForEachCaret { texts[currentCaret.caretId]?.let { insertBeforeCaret(it) } }
}

/** Inserts [text] at the current caret; the caret ends after it. */
fun TransientEditor.insertBeforeCaret(text: String) {
  val offset = currentCaret.offset
  document.edit(Operation.insertAt(offset, text, document.text.charCount))
  moveCaret(offset + text.length)
}

/** Replaces each caret with [f]'s result; null leaves the caret as it is. */
fun MutableEditor.moveAllCarets(f: (Caret) -> Caret?) {
  multiCaret.moveCarets(multiCaret.carets.map { f(it) ?: it })
}

fun TransientEditor.moveCaret(offset: Long) {
  multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(offset))))
}

fun TransientEditor.moveCaretRelatively(delta: Long) {
  moveCaret(currentCaret.offset + delta)
}

fun TransientEditor.moveCarets(carets: List<Caret>) {
  multiCaret.moveCarets(carets)
}

fun TransientEditor.setCaretAtOffset(offset: Long) {
  moveCaret(offset)
}

fun Text.substring(range: TextRange): String = toString().substring(range.start.toInt(), range.end.toInt())
