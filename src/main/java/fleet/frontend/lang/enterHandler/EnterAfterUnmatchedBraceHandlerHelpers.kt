package fleet.frontend.lang.enterHandler

import andel.editor.MutableDocument
import andel.editor.TransientEditor
import andel.operation.Operation
import andel.text.textLineAtOffset

import fleet.ast.AST
import fleet.ast.getActualAST
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.indent.currentLineIndent

/**
 * Enter right after an unclosed opening brace of [braces]: counts the unmatched braces from the [BraceStorage]
 * and puts the closing ones on a line of their own below the caret's.
 */
open class EnterAfterUnmatchedBraceHandler(private val braces: Collection<BraceNodeAspect>) : EnterHandlerAdapter() {
  override suspend fun TransientEditor.doPreprocess(): Boolean {
    getBraceStorage(braces)
    getActualAST()?.let { handleEnterAfterUnmatchedBrace(it, braces = braces) }
    return false
  }

  companion object {
    /**
     * The opening braces still open at [offset] less the closing ones after it, when only blanks lie between the
     * last brace before [offset] and [offset], and that brace opens; else 0. Reads the document's cached storage.
     */
    fun getMaxRBraceCount(offset: Long, document: MutableDocument, braces: Collection<BraceNodeAspect>): Int {
      val storage = document.meta[BraceStorageDocumentMetaKey] ?: return 0
      val last = storage.events.indexOfLast { it.offset < offset }
      val event = storage.events.getOrNull(last) ?: return 0
      if (!event.isOpening || document.text.view().string(event.offset.toInt() + 1, offset.toInt()).isNotBlank()) return 0
      return storage.openingBalance[last] - (storage.closingBalance.getOrNull(last + 1)?.toInt() ?: 0)
    }

    /** A line break, the indent of the line at [offset], and [count] closing braces. */
    fun generateStringToInsert(offset: Long, document: MutableDocument, count: Int): String =
      "\n" + currentLineIndent(document.text, offset) + "}".repeat(count)

    /** Inserts [text] at [braceOffset], at or after the caret at [offset], which stays where it is. */
    suspend fun insertRBracesAndReformat(offset: Long, editor: TransientEditor, braceOffset: Long, text: String) {
      editor.document.edit(Operation.insertAt(braceOffset, text, editor.document.text.charCount))
    }

    /** The end of the line at [offset]: what follows the caret on its line goes in the block. */
    fun calcRBraceOffset(offset: Long, ast: AST<*>, document: MutableDocument): Long =
      document.text.view().textLineAtOffset(offset.toInt()).toChar
  }
}
