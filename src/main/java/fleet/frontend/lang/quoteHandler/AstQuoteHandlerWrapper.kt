/*
 * Merges a list of QuoteHandler into one. Each yes/no query is true as soon as any handler says
 * so. The closing quote comes from the first handler that reports a missing closing quote. The
 * backspace range comes from the first handler that returns one, so list order decides those two
 * results.
 */
package fleet.frontend.lang.quoteHandler

import andel.text.Text

import fleet.ast.AST
import fleet.util.logging.KLoggers

private val Logger = KLoggers.logger(QuoteHandler::class)

fun List<QuoteHandler>.isOpeningQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
  return any { processor ->
    processor.isOpeningQuote(offset, text, ast)
  }
}

fun List<QuoteHandler>.isClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
  return any { processor ->
    processor.isClosingQuote(offset, text, ast)
  }
}

fun List<QuoteHandler>.missingClosingQuote(offset: Long, text: Text, ast: AST<*>?): Boolean {
  return any { processor ->
    processor.missingClosingQuote(offset, text, ast)
  }
}

fun List<QuoteHandler>.isInsideLiteral(offset: Long, text: Text, ast: AST<*>?): Boolean =
  any { processor ->
    processor.isInsideLiteral(offset, text, ast)
  }

fun List<QuoteHandler>.getClosingQuote(offset: Long, text: Text, ast: AST<*>?): String {
  // Only the first handler reporting a missing closing quote is asked for the quote text. If no
  // handler reports one, an error is logged and an empty string is returned.
  firstOrNull {
    it.missingClosingQuote(offset, text, ast)
  }
    ?.getClosingQuote(offset, text, ast)?.let { return it }
  Logger.error("<AstQuoteHandlerWrapper>: All AstQuoteHandler's don't suggest the closing quote")
  return ""
}

fun List<QuoteHandler>.getRangeToDeleteOnBackspace(offset: Long, text: Text, ast: AST<*>?): LongRange? {
  // The sequence is lazy, so handlers after the first non-null range are never called.
  return asSequence()
    .mapNotNull { processor -> processor.getRangeToDeleteOnBackspace(offset, text, ast) }
    .firstOrNull()
}
