package fleet.frontend.lang.quoteHandler

import andel.text.Text
import fleet.ast.AST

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
