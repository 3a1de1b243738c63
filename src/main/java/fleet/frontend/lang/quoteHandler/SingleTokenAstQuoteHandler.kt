/*
 * Answers each quote question by finding the AST leaf at the offset and accepting it only if its
 * type is one of tokenTypes. With no AST, or a leaf of another type, the boolean checks answer
 * false and Backspace gets no range, while getClosingQuote always returns closingQuote. Offsets
 * are compared with the token's bounds and the lengths of both quote strings, so quotes longer
 * than one character work too.
 */
package fleet.frontend.lang.quoteHandler

import andel.text.Text
import fleet.ast.AST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset

/**
 * Quote rules for literals that are a single token of one of tokenTypes, opened by openingQuote and
 * closed by closingQuote.
 */
open class SingleTokenAstQuoteHandler(
  private val tokenTypes: List<Any>,
  private val openingQuote: String,
  private val closingQuote: String,
) : QuoteHandler {
  private fun token(offset: Long, ast: AST<*>?): SyntaxNode? =
    ast?.root()?.leafByOffset(offset)?.takeIf { it.type in tokenTypes }

  override fun isOpeningQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    val token = token(offset, ast) ?: return false
    // Only the offset of the last opening-quote character counts; with an opening quote of three
    // characters and a token starting at 10, only offset 12 matches.
    return offset == token.startOffset + openingQuote.length - 1
  }

  override fun isClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    val token = token(offset, ast) ?: return false
    // The length test stops a lone quote, whose text also ends with the closing quote, from
    // counting as closed; for "ab" spanning 5 to 9, the closing quote is at 8.
    return token.endOffset - token.startOffset >= openingQuote.length + closingQuote.length &&
           token.text.endsWith(closingQuote) &&
           offset == token.endOffset - closingQuote.length
  }

  override fun missingClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    val token = token(offset, ast) ?: return false
    // This is the opposite of the closing test: the token is too short to hold both quotes, or it
    // does not end with closingQuote.
    return token.endOffset - token.startOffset < openingQuote.length + closingQuote.length ||
           !token.text.endsWith(closingQuote)
  }

  override fun isInsideLiteral(offset: Long, text: Text, ast: AST<*>?): Boolean {
    val token = token(offset, ast) ?: return false
    return offset >= token.startOffset + openingQuote.length
  }

  override fun getClosingQuote(offset: Long, text: Text, ast: AST<*>?): String = closingQuote

  /**
   * An empty literal, with the caret between its quotes, loses the whole token; the range is
   * inclusive.
   */
  override fun getRangeToDeleteOnBackspace(offset: Long, text: Text, ast: AST<*>?): LongRange? {
    val token = token(offset, ast) ?: return null
    // For "" spanning 3 to 5 with the caret at 4, the range 3..4 covers both quotes.
    return if (token.text.toString() == openingQuote + closingQuote && offset == token.startOffset + openingQuote.length)
      LongRange(token.startOffset, token.endOffset - 1)
    else null
  }
}
