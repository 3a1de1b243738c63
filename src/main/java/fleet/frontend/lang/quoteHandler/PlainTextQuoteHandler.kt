/*
 * Handles plain-text quotes by scanning characters backward from an offset within a line; the ast
 * argument is never read. A double quote always counts as a quote, but a single quote after a
 * letter is treated as an apostrophe. Whether a quote opens or closes depends on isInsideLiteral,
 * which counts matching quotes behind the offset. missingClosingQuote and getClosingQuote both
 * look for the nearest quote at or before the offset.
 */
package fleet.frontend.lang.quoteHandler

import andel.text.Text
import andel.text.charSequence
import andel.text.line
import andel.text.textLine
import andel.text.textLines

import fleet.ast.AST

/**
 * A quote handler that implements quote semantics general for a plain text files.
 */
open class PlainTextQuoteHandler : QuoteHandler {
  /**
   * A quote at offset is opening only outside a literal, and closing only inside one.
   */
  override fun isOpeningQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    return isQuoteOnOffset(
      offset = offset,
      text = text,
    ) && !isInsideLiteral(
      offset = offset,
      text = text,
      ast = ast,
    )
  }

  override fun isClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    return isQuoteOnOffset(
      offset = offset,
      text = text,
    ) && isInsideLiteral(
      offset = offset,
      text = text,
      ast = ast,
    )
  }

  override fun missingClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    // Throws IllegalArgumentException when offset is at or past the end of the text.
    require(offset < text.charCount)
    if (offset + 1 < text.charCount &&
      text.view().charSequence().getAbsolute(offset + 1).isLetterOrDigit()) {
      return false // a letter or digit right after the typed quote: don't auto-close quotes
    }
    // Passing offset + 1 lets the backward scan include the character at offset.
    val cursor = createCharCursorFromLineStart(
      text = text,
      offset = offset + 1,
    )
    var quote: Char? = null
    while (cursor.hasPrevious()) {
      val c = cursor.previous()
      if (isQuote(
          ch = c,
          previousCharSupplier = { safePrevious(cursor = cursor) },
        )
      ) {
        quote = c
        break
      }
    }
    // Counts real quotes of the same kind across the whole line containing offset, where an odd
    // count means one is unpaired. For example, x = "a has 1 quote, so the result is true, while x
    // = "a" has 2, so it is false.
    if (quote != null) {
      var quoteCount = 0L
      var previousChar: Char? = null
      text.view().textLine(text.view().textLines(true).offsetToLineNumber(offset).line).asCharSequence().forEach { c ->
        if (c == quote) {
          // previousChar is null for the first character on the line, so a tick there still counts
          // as a quote.
          if (isQuote(ch = c, previousCharSupplier = { previousChar })) {
            quoteCount++
          }
        }
        previousChar = c
      }
      return quoteCount % 2L == 1L // return true if any closing quote is missing
    }
    return false
  }

  override fun isInsideLiteral(offset: Long, text: Text, ast: AST<*>?): Boolean {
    val cursor = createCharCursorFromLineStart(
      text = text,
      offset = offset,
    )
    var quote: Char? = null
    while (cursor.hasPrevious()) {
      val c = cursor.previous()
      if (isQuote(
          ch = c,
          previousCharSupplier = { safePrevious(cursor = cursor) },
        )
      ) {
        quote = c
        break
      }
    }
    if (quote != null) {
      // The count starts at 1 for the quote already found. For example, with the caret after "a"
      // "b the nearest quote plus two earlier ones gives 3, which is odd, so the caret is inside.
      var quoteCnt = 1L
      while (cursor.hasPrevious()) {
        val c = cursor.previous()
        if (c == quote) {
          if (isQuote(ch = c, previousCharSupplier = { safePrevious(cursor = cursor) })) quoteCnt++
        }
      }
      return quoteCnt % 2L == 1L
    }
    return false
  }

  /**
   * Returns the nearest quote at or before offset as text, or an empty string when the scan finds
   * none.
   */
  override fun getClosingQuote(offset: Long, text: Text, ast: AST<*>?): String {
    val cursor = createCharCursorFromLineStart(
      text = text,
      offset = offset + 1,
    )
    while (cursor.hasPrevious()) {
      val c = cursor.previous()
      if (isQuote(
          ch = c,
          previousCharSupplier = { safePrevious(cursor = cursor) },
        )
      ) {
        return c.toString()
      }
    }
    return ""
  }

  override fun getRangeToDeleteOnBackspace(offset: Long, text: Text, ast: AST<*>?): LongRange? {
    val chars = text.view().charSequence()
    // offset < 1 guards the read at offset - 1, and offset >= length guards the read at offset.
    return if (offset < 1 || offset >= chars.length || !isClosingQuote(
        offset = offset,
        text = text,
        ast = ast,
      )
    ) null
    else if (chars.getAbsolute(offset - 1) == chars.getAbsolute(offset)) {
      // The inclusive range covers both characters of an identical quote pair such as "", so the
      // two are deleted together.
      LongRange(offset - 1, offset)
    }
    else null
  }

  private fun isQuoteOnOffset(offset: Long, text: Text): Boolean {
    val charSequence = text.view().charSequence()
    return if (offset >= text.charCount) false
    else isQuote(charSequence.getAbsolute(offset), { if (offset > 0) charSequence.getAbsolute(offset - 1) else null })
  }

  protected fun isQuote(ch: Char, previousCharSupplier: () -> Char?): Boolean {
    return when (ch) {
      TICK -> {
        // Comparing with != true makes a missing previous character count as a quote.
        previousCharSupplier()?.let(Character::isLetter) != true
      }
      QUOTE -> true
      else -> false
    }
  }

  /**
   * The companion object extends the class, so PlainTextQuoteHandler itself can be used as a ready
   * handler instance.
   */
  companion object : PlainTextQuoteHandler() {
    private const val QUOTE = '\"'
    private const val TICK = '\''
  }
}
