/*
 * Finds the quote handlers a document uses, and holds helpers that walk a CharCursor leftward from
 * an offset. getQuoteHandlers first reads the list cached under the document's meta key. On a miss
 * with a bound db, it looks the handlers up by the document's language id and caches them; without
 * a db it returns the plain-text handler uncached.
 */
package fleet.frontend.lang.quoteHandler

import andel.editor.MutableDocument
import andel.text.Text
import com.jetbrains.rhizomedb.DbContext
import fleet.ast.AST
import fleet.frontend.lang.QuoteHandlersDocumentMetaKey
import fleet.frontend.lang.quoteHandlers
import fleet.frontend.language.LanguageIdDocumentMetaKey

/**
 * Decides how typed quotes behave at an offset of the text: whether they open or close a literal,
 * whether a closing quote is missing, and what Backspace removes.
 */
interface QuoteHandler {
  fun isOpeningQuote(offset: Long, text: Text, ast: AST<*>?): Boolean
  fun isClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean
  fun missingClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean
  fun isInsideLiteral(offset: Long, text: Text, ast: AST<*>?): Boolean
  fun getClosingQuote(offset: Long, text: Text, ast: AST<*>?): String
  fun getRangeToDeleteOnBackspace(offset: Long, text: Text, ast: AST<*>?): LongRange?
}

fun MutableDocument.getQuoteHandlers(): List<QuoteHandler> {
  return meta.get(QuoteHandlersDocumentMetaKey) ?: run {
    if (!DbContext.isBound()) {
      listOf(PlainTextQuoteHandler)
    }
    else {
      val languageId = meta[LanguageIdDocumentMetaKey]
      quoteHandlers(languageId).also { handlers ->
        meta[QuoteHandlersDocumentMetaKey] = handlers
      }
    }
  }
}

/**
 * Reads one previous char at a time and passes it to processor, stopping when processor returns
 * false or no previous char remains.
 */
private fun processCharsToLeft(cursor: CharCursor, processor: (CharCursor, Char) -> Boolean) {
  var prev: Char
  do {
    if (!cursor.hasPrevious()) {
      return
    }
    prev = cursor.previous()
  }
  while (processor(cursor, prev))
}

/**
 * The first char to the left for which checkChar holds, or null once the cursor has no previous
 * char.
 */
private fun getNearestOnLeft(cursor: CharCursor, previousCharSupplier: () -> Char?, checkChar: (Char, () -> Char?) -> Boolean): Char? {
  while (cursor.hasPrevious()) {
    val ch = cursor.previous()

    if (checkChar(ch) { previousCharSupplier() }) {
      return ch
    }
  }
  return null
}

/**
 * An offset past the text's end fails the require; the cursor also gets the start of offset's line
 * and the text's length.
 */
internal fun createCharCursorFromLineStart(offset: Long, text: Text): CharCursor {
  require(offset <= text.charCount)
  val view = text.view()
  val lineIndex = view.lineAt(offset.toInt())
  val start = view.lineStartOffset(lineIndex)
  return CharCursor(offset.toInt(), start, text.charCount.toInt(), view)
}

internal fun safePrevious(cursor: CharCursor) = if (cursor.hasPrevious()) cursor.previous() else null
