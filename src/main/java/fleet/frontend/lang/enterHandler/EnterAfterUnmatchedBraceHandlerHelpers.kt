package fleet.frontend.lang.enterHandler

import andel.editor.MutableDocument
import andel.editor.TransientEditor

import fleet.ast.AST
import fleet.frontend.lang.BraceNodeAspect

/**
 * Enter after an unclosed opening brace: counts the unmatched braces from the [BraceStorage] and inserts
 * the closing ones.
 */
class EnterAfterUnmatchedBraceHandler {
  companion object {
    fun getMaxRBraceCount(offset: Long, document: MutableDocument, braces: Collection<BraceNodeAspect>): Int =
      TODO("closing braces after an unmatched brace")

    fun generateStringToInsert(offset: Long, document: MutableDocument, count: Int): String =
      TODO("closing braces after an unmatched brace")

    suspend fun insertRBracesAndReformat(offset: Long, editor: TransientEditor, braceOffset: Long, text: String): Unit =
      TODO("closing braces after an unmatched brace")

    fun calcRBraceOffset(offset: Long, ast: AST<*>, document: MutableDocument): Long =
      TODO("closing braces after an unmatched brace")
  }
}
