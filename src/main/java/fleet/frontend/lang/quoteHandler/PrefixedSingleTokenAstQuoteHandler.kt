/*
 * Adjusts the backspace deletion range of a single-token quote handler by moving its start forward
 * past the prefix.
 */
package fleet.frontend.lang.quoteHandler

import andel.text.Text
import fleet.ast.AST
import kotlin.ranges.LongRange

open class PrefixedSingleTokenAstQuoteHandler(tokenTypes: List<Any>, prefixedOpeningQuote: String, closingQuote: String, private val prefix: String) :
  SingleTokenAstQuoteHandler(tokenTypes, prefixedOpeningQuote, closingQuote) {
  constructor(tokenType: Any, prefixedOpeningQuote: String, closeQuote: String, prefix: String) : this(listOf(tokenType), prefixedOpeningQuote, closeQuote, prefix)

  /**
   * With a one-character prefix, range 10..12 becomes 11..12; a null range stays null.
   */
  override fun getRangeToDeleteOnBackspace(offset: Long, text: Text, ast: AST<*>?): LongRange? {
    return super.getRangeToDeleteOnBackspace(offset, text, ast)?.let { range ->
      LongRange(range.first + prefix.length, range.last)
    }
  }
}
