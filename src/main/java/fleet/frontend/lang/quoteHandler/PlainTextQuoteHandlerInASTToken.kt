/*
 * Restricts plain-text quote handling to offsets inside a syntax node whose type is in tokenTypes,
 * checking the leaf at the offset and its ancestors. Quote decisions move a CharCursor leftward,
 * stop at the enclosing token's start offset, and decide by parity: an odd count of matching
 * quotes means an open literal.
 */
package fleet.frontend.lang.quoteHandler

import andel.text.Text
import andel.text.charSequence
import fleet.ast.AST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.length

/**
 * tokenTypes is compared by membership against node types; a match on any ancestor of the leaf
 * enables handling.
 */
class PlainTextQuoteHandlerInASTToken(private val tokenTypes: Collection<Any?>) : PlainTextQuoteHandler() {
  /**
   * Returns false outside every matching token; otherwise the plain-text rule decides.
   */
  override fun isOpeningQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    return isInsideToken(offset, ast) && super.isOpeningQuote(offset, text, ast)
  }

  override fun isClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    return isInsideToken(offset, ast) && super.isClosingQuote(offset, text, ast)
  }

  override fun missingClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
    // The offset must index an existing character.
    require(offset < text.charCount)

    // A letter or digit right after the offset makes the result false before any token lookup.
    if (offset + 1 < text.charCount && text.view().charSequence().getAbsolute(offset + 1).isLetterOrDigit()) {
      return false
    }

    val token = getEnclosingToken(offset, ast) ?: return false
    val cursor = createCharCursorFromLineStart(offset + 1, text)

    // Starting from offset + 1, finds the nearest quote at or left of the offset within the token;
    // none yields false.
    val ch = getNearestOnLeftInToken(cursor, token, { previousInToken(cursor, token) }, { curChar, previousChar -> isQuote(curChar, previousChar) }) ?: return false
    var quotesCount = 0L
    var prevChar: Char? = null

    // an odd number of quotes of this kind inside the token means the literal is not closed
    token.text.forEach { curChar ->
      if (curChar == ch && isQuote(curChar) { prevChar }) {
        quotesCount++
      }
      prevChar = curChar
    }

    return quotesCount % 2L == 1L
  }

  override fun isInsideLiteral(offset: Long, text: Text, ast: AST<*>?): Boolean {
    val cursor = createCharCursorFromLineStart(offset, text)

    val leaf = getEnclosingToken(offset, ast) ?: return false

    val ch = getNearestOnLeftInToken(cursor, leaf, { previousInToken(cursor, leaf) }, { curChar, previousChar -> isQuote(curChar, previousChar) }) ?: return false

    // Starts at 1 to count the quote already found to the left.
    var quotesCount = 1L
    while (cursor.hasPrevious() && cursor.offset >= leaf.startOffset) {
      // The first previousInToken call, and any supplier call isQuote makes, each move the cursor
      // left, so one pass can consume several characters.
      if (previousInToken(cursor, leaf) == ch && isQuote(ch) { previousInToken(cursor, leaf) }) {
        ++quotesCount
      }
    }
    return quotesCount % 2L == 1L
  }

  /**
   * Steps left until checkChar accepts a character, returning null once the cursor runs out or
   * passes the token start.
   */
  private fun getNearestOnLeftInToken(cursor: CharCursor, token: SyntaxNode, previousCharSupplier: () -> Char?, checkChar: (Char, () -> Char?) -> Boolean): Char? {
    while (cursor.hasPrevious()) {
      val ch = cursor.previous()
      if (cursor.offset < token.startOffset) {
        return null
      }
      if (checkChar(ch) { previousCharSupplier() }) {
        return ch
      }
    }
    return null
  }

  private fun previousInToken(cursor: CharCursor, token: SyntaxNode): Char? {
    if (cursor.offset < token.startOffset) {
      return null
    }
    return safePrevious(cursor)
  }

  private fun getEnclosingToken(offset: Long, ast: AST<*>?): SyntaxNode? {
    if (!isInsideToken(offset, ast)) return null
    // isInsideToken has already run the same ancestor search, so first always finds a match here
    // instead of throwing.
    return ast?.root()?.leafByOffset(offset)?.ancestors()?.first { leaf -> leaf.type in tokenTypes }
  }

  override fun getClosingQuote(offset: Long, text: Text, ast: AST<*>?): String {
    val token = getEnclosingToken(offset, ast) ?: return ""
    // A token that is a single quote character is returned as its own closing quote.
    if (token.length == 1L && isQuote(token.text.first()) { null }) {
      return token.text.toString()
    }

    // Otherwise scans left from the character at offset and returns the nearest quote inside the
    // token.
    val cursor = createCharCursorFromLineStart(offset + 1, text)
    var prev: Char
    do {
      if (!cursor.hasPrevious()) return ""
      prev = cursor.previous()
      // Returns "" once the cursor passes the token start, so the scan never leaves the token.
      if (cursor.offset < token.startOffset) return ""
    }
    while (!isQuote(prev) { previousInToken(cursor, token) })
    return prev.toString()
  }

  private fun isInsideToken(offset: Long, ast: AST<*>?): Boolean {
    return ast?.root()?.leafByOffset(offset)?.ancestors()?.any { leaf -> leaf.type in tokenTypes } ?: false
  }
}
