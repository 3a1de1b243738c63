/*
 * Provides typing assists for quote characters: pairing quotes as they are typed, including
 * triple-quoted strings, deleting a paired triple quote on backspace, wrapping a selection in
 * quotes, and splitting a string literal on Enter. Each handler reads the document text, the caret
 * offset and the current AST. It asks the document's quote handlers whether an offset opens,
 * closes or lies inside a literal, then over-types, inserts a closing quote, or passes the key on.
 * Typing handlers call handleDefaultTyping first and re-read the caret, text and AST afterwards,
 * so their checks see the inserted quote. Each handler returns stopPropagation when it handled the
 * key and continuePropagation to let later assists run.
 */
package fleet.frontend.lang.typingAssist

import andel.editor.CaretPosition
import andel.editor.MutableEditor
import andel.editor.TransientEditor
import andel.editor.deleteAfterCaret
import andel.editor.deleteBeforeCaret
import andel.editor.handleDefaultTyping
import andel.editor.moveCaret
import andel.editor.moveCaretRelatively
import andel.operation.Operation
import andel.operation.compose
import andel.operation.plus
import andel.text.Text
import andel.text.TextFragmentCharSequence
import andel.text.TextRange
import andel.text.charSequence
import andel.text.shiftBackward

import fleet.ast.AST
import fleet.ast.getActualAST
import fleet.ast.getAspect
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.length
import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.CommonTypingSettingsValues
import fleet.frontend.editor.typing.TypingAssistArgument
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.aspects.getNodeAspectProvider
import fleet.frontend.lang.enterHandler.performEnterWithIndenter
import fleet.frontend.lang.indent.desiredIndent
import fleet.frontend.lang.indent.indenter
import fleet.frontend.lang.quoteHandler.PlainTextQuoteHandlerInASTToken
import fleet.frontend.lang.quoteHandler.QuoteHandler
import fleet.frontend.lang.quoteHandler.getClosingQuote
import fleet.frontend.lang.quoteHandler.getQuoteHandlers
import fleet.frontend.lang.quoteHandler.isClosingQuote
import fleet.frontend.lang.quoteHandler.isInsideLiteral
import fleet.frontend.lang.quoteHandler.isOpeningQuote
import fleet.frontend.lang.quoteHandler.missingClosingQuote
import fleet.util.text.Codepoint

/**
 * Registers a quote assist for carets without a selection; it is handled only when
 * tryAutoInsertPairQuote reports that it consumed the key.
 */
fun TypingAssistsBuilder.autoCloseQuote(
  quoteSymbols: String = "\"'`",
  openingBraces: String = "{(["
) {
  char("auto-close-quote($quoteSymbols)") {
    inputFilter = quoteSymbols
    selectionFilter = onlyCaret

    // The assist runs when the setting is "true" or absent (null), so auto-closing is on unless
    // set otherwise.
    condition(equals(CommonTypingSettingsKeys.autoCloseQuotes, or("true", null)))

    handler { arg: TypingAssistArgument ->
      if (tryAutoInsertPairQuote(arg.input, openingBraces)) {
        stopPropagation
      }
      else {
        continuePropagation
      }
    }
  }
}

/**
 * Pairs single quotes and triple-quote runs. Typing counts the same quote on each side of the
 * caret, then either passes the key on, over-types an existing quote, or types it and lets
 * postProcessSingleOrTripleQuoteTyping add a closing quote.
 */
fun TypingAssistsBuilder.autoCloseSingleOrTripleQuote(
  quoteSymbols: String = "\"'`",
  tripleQuoteSymbols: String = "\"",
  escapeSymbol: Char = '\\',
  plainTextQuoteTokenTypes: Collection<Any> = emptyList()
) {
  char("all:auto-close-single-or-triple-quote($quoteSymbols)") {
    // The filter is the union of both sets; with the defaults "\"" is already in quoteSymbols, so
    // the filter stays "\"'`".
    inputFilter = quoteSymbols + tripleQuoteSymbols.filterNot { it in quoteSymbols }
    selectionFilter = onlyCaret
    handler { arg: TypingAssistArgument ->
      val quoteHandlers = document.getQuoteHandlers()
      val ast = getActualAST()
      val text = document.text
      val offset = currentCaret.offset
      // True when the leaf at the caret is a left brace per BraceNodeAspect; it is taken before
      // typing because post-processing runs on the edited document.
      val isNextNodeAnOpeningBrace = ast?.root()?.leafByOffset(offset)?.run {
        getAspect(document.getNodeAspectProvider().getAspectMap(BraceNodeAspect))?.let { !it.isRight } ?: false
      } ?: false

      val sequence = charSequence(text.view())
      if (isTypingEscapeQuote(offset, text, quoteHandlers, ast)) return@handler continuePropagation

      // Runs are counted only for triple-quote symbols; for any other quote both counts stay 0.
      val countOfQuotesBefore = if (tripleQuoteSymbols.contains(arg.input.first())) {
        countQuotesBeforeOffset(offset, sequence, escapeSymbol, arg)
      }
      else 0
      val countOfQuotesAfter = if (tripleQuoteSymbols.contains(arg.input.first())) {
        countQuotesAfterOffset(offset, sequence, arg.input.first())
      }
      else 0
      // a quote typed right after the same quote is left to the default typing
      if (offset > 1 &&
          (countOfQuotesBefore == 0 ||
           (countOfQuotesBefore > 2
            && countOfQuotesAfter == 0
            && quoteHandlers.isClosingQuote(offset - 1, text, ast)))) {
        // With a count of 0 (a non-triple symbol, or a run that reaches the escape symbol), an
        // identical previous char hands the key to default typing; with more than two quotes
        // before, the same holds only when nothing follows and offset - 1 is a closing quote.
        val prevSymbol = charSequence(text.view()).getAbsolute(offset - 1)
        if (prevSymbol.toString() == arg.input) {
          return@handler continuePropagation
        }
      }

      // Over-typing moves the caret one step past the existing quote instead of inserting a second
      // one.
      if (shouldOverTypeQuote(offset, text, arg.input, countOfQuotesBefore, countOfQuotesAfter, quoteHandlers, ast)) {
        moveCaret(offset + 1)
        return@handler stopPropagation
      }

      handleDefaultTyping(arg.input)

      postProcessSingleOrTripleQuoteTyping(arg.input, countOfQuotesBefore, countOfQuotesAfter, isNextNodeAnOpeningBrace,
                                           plainTextQuoteTokenTypes, quoteHandlers)
      stopPropagation
    }
  }
}

/**
 * Two cases allow over-typing. In the first, the caret sits inside a closing triple run: quotes on
 * both sides, unequal counts, at least three in total. For example, 2 before and 1 after gives
 * true, but 3 and 3 gives false. In the second, fewer than two quotes precede, the next char is
 * the typed quote and closes a literal, and the sibling before the caret's leaf is not an opening
 * quote still missing its closing one.
 */
private fun shouldOverTypeQuote(
  offset: Long,
  text: Text,
  input: String,
  countOfQuotesBefore: Int,
  countOfQuotesAfter: Int,
  quoteHandlers: List<QuoteHandler>,
  ast: AST<*>?,
): Boolean {
  val leaf = ast?.root()?.leafByOffset(offset)
  val prevLeaf = leaf?.prevSibling()
  val previousQuoteNotClosed = prevLeaf != null && quoteHandlers.missingClosingQuote(prevLeaf.startOffset, text, ast)
  val caretInRangeOfClosingTripleQuote = countOfQuotesBefore > 0 &&
                                         countOfQuotesAfter > 0 &&
                                         countOfQuotesAfter != countOfQuotesBefore &&
                                         countOfQuotesAfter + countOfQuotesBefore >= 3
  val nextSymbolIsClosingQuote = countOfQuotesBefore < 2 &&
                                 offset < text.charCount &&
                                 charSequence(text.view()).getAbsolute(offset).toString() == input &&
                                 quoteHandlers.isClosingQuote(offset, text, ast) &&
                                 !previousQuoteNotClosed
  return caretInRangeOfClosingTripleQuote || nextSymbolIsClosingQuote
}

/**
 * Walks left from offset - 1 while chars equal the typed quote; getOrNull(-1) is null, which ends
 * the walk at the start of the text. Reaching the escape symbol inside the run returns 0. For
 * example, a""" before the caret gives 3, and \"" gives 0.
 */
private fun countQuotesBeforeOffset(
  offset: Long,
  sequence: TextFragmentCharSequence,
  escapeSymbol: Char,
  arg: TypingAssistArgument
): Int {
  var countOfQuotesBefore = 0
  for (i in offset.toInt() - 1 downTo -1) {
    val prevSymbol = sequence.getOrNull(i)
    if (prevSymbol == escapeSymbol) return 0
    if (prevSymbol == arg.input.first()) {
      countOfQuotesBefore++
    }
    else {
      break
    }
  }
  return countOfQuotesBefore
}

/**
 * Counts the typed char forward from offset, bounded by the sequence length; for example, a caret
 * before ""x gives 2.
 */
private fun countQuotesAfterOffset(
  offset: Long,
  sequence: TextFragmentCharSequence,
  inputChar: Char
): Int {
  var countOfQuotesAfter = 0
  while (offset.toInt() + countOfQuotesAfter < sequence.length) {
    val nextSymbol = sequence.getOrNull(offset.toInt() + countOfQuotesAfter)
    if (nextSymbol == inputChar) countOfQuotesAfter++
    else break
  }
  return countOfQuotesAfter
}

/**
 * Runs after the quote is typed, so newOffset - 1 is the typed quote and the counts describe the
 * text before typing. The checks run in order, and the first one that matches returns, so at most
 * one closing insertion happens.
 */
private suspend fun TransientEditor.postProcessSingleOrTripleQuoteTyping(
  input: String,
  countOfQuotesBefore: Int,
  countOfQuotesAfter: Int,
  isNextNodeAnOpeningBrace: Boolean,
  plainTextLikeQuoteTokenTypes: Collection<Any>,
  quoteHandlers: List<QuoteHandler>
) {
  val ast = getActualAST()
  val newOffset = currentCaret.offset
  val text = document.text

  // && binds tighter than ||: nothing is added before a letter or digit, or when a left brace
  // followed the caret before typing.
  if (newOffset < text.charCount && text.view()[newOffset.toInt()].isLetterOrDigit() || isNextNodeAnOpeningBrace) return

  // Example: with 3 quotes before and 3 after, one more copy of the input is inserted at the
  // caret.
  if (countOfQuotesBefore > 2 && countOfQuotesAfter == countOfQuotesBefore) {
    // This handles the case of ending a multi-line string literal (e.g. a docstring):
    // When the caret is before the last 2 quotes of the closing sequence (""|"), and we've just typed the 3rd quote (character is before caret, therefore it's not detected by quoteHandler.getClosingQuote()), we need to add the remaining ones.
    document.edit(Operation.insertAt(newOffset, input, document.text.charCount))
    return
  }

  // newLeaf is the leaf holding the typed quote, and previousLeaf is its sibling before it.
  val newLeaf = ast?.root()?.leafByOffset(newOffset - 1)
  val previousLeaf = newLeaf?.prevSibling()
  val isTypedQuoteWithoutClosingPrevious = newLeaf != null &&
                                           newLeaf.length == 1L &&
                                           previousLeaf != null &&
                                           quoteHandlers.missingClosingQuote(previousLeaf.startOffset, text, ast)

  // A one-character leaf right after an unclosed quote counts as closed by that quote,
  // so no closing quote is added for it.
  if (!isTypedQuoteWithoutClosingPrevious && quoteHandlers.isOpeningQuote(newOffset - 1, text, ast)
      && quoteHandlers.missingClosingQuote(newOffset - 1, text, ast)) {
    // When three or more quotes preceded the caret, a closing text of three or more chars is not
    // inserted; the step still returns either way, so the plain-text fallback is skipped.
    val insert = quoteHandlers.getClosingQuote(newOffset - 1, text, ast)
    if (countOfQuotesBefore < 3 || insert.length < 3) {
      document.edit(Operation.insertAt(newOffset, insert, document.text.charCount))
    }
    return
  }

  // The fallback runs only when plain-text-like token types were given; its handler is built on
  // each call.
  if (plainTextLikeQuoteTokenTypes.isNotEmpty()) {
    val plainTextQuoteHandler = PlainTextQuoteHandlerInASTToken(plainTextLikeQuoteTokenTypes.toList())
    if (countOfQuotesBefore < 1 && plainTextQuoteHandler.missingClosingQuote(newOffset - 1, text, ast)) {
      // In plain-text-like tokens the paired quote is only added when no quote precedes the typed one.
      document.edit(Operation.insertAt(newOffset, plainTextQuoteHandler.getClosingQuote(newOffset - 1, text, ast), document.text.charCount))
      return
    }
  }
}

/**
 * Backspace between paired triple quotes removes one char on each side of the caret. The first
 * case covers two leaves: the previous one ends in three equal quotes, and the next one is at
 * least three chars of one quote. The second case covers one leaf whose last six chars are equal
 * quotes, with the caret three chars before its end, as in """|""".
 */
fun TypingAssistsBuilder.backspaceTripleQuotes(
  quoteSymbols: String
) {
  backspace("backspace-triple-quote($quoteSymbols)") {
    handler {
      val syntax = getActualAST()
      val prevNode = syntax?.root()?.leafByOffset(currentCaret.offset - 1)
      // With no leaf before the caret there is nothing to pair, so the key goes to other assists.
      if (prevNode == null) {
        return@handler continuePropagation
      }
      val nextNode = syntax?.root()?.leafByOffset(currentCaret.offset)
      // Leaves shorter than 3 chars yield "", which allSymbolsAreQuotes rejects.
      val lastThreeSymbolsInPrevNode = if (prevNode.length >= 3) {
        prevNode.text.subSequence(prevNode.length.toInt() - 3, prevNode.length.toInt()).toString()
      }
      else ""
      if (nextNode != null && nextNode.length >= 3 &&
          lastThreeSymbolsInPrevNode.allSymbolsAreQuotes(quoteSymbols) &&
          nextNode.text.allSymbolsAreQuotes(quoteSymbols) &&
          !prevNode.textRange.contains(nextNode.textRange)) {
        deleteBeforeCaret(1)
        deleteAfterCaret(1)
        return@handler stopPropagation
      }

      val lastSixSymbols = if (prevNode.length >= 6) {
        prevNode.text.subSequence(prevNode.length.toInt() - 6, prevNode.length.toInt()).toString()
      }
      else ""
      // leafByOffset(offset - 1) spans the caret here, so an end offset 3 past the caret means the
      // caret splits the leaf's final six quotes into 3 and 3.
      if (prevNode.endOffset - currentCaret.offset == 3L &&
          lastSixSymbols.allSymbolsAreQuotes(quoteSymbols)) {
        deleteBeforeCaret(1)
        deleteAfterCaret(1)
        return@handler stopPropagation
      }
      continuePropagation
    }
  }
}

/**
 * This is true only when there are characters and every one is the same single quote symbol, so
 * mixed quotes such as `"'"` and an empty sequence never match.
 */
private fun CharSequence.allSymbolsAreQuotes(quoteSymbols: String) =
  isNotEmpty() && quoteSymbols.any { quoteChar -> all { it == quoteChar } }

/**
 * Runs only with a selection, and only when the embrace setting is yes or absent.
 */
fun TypingAssistsBuilder.embraceQuotes(quoteSymbols: String = "\"'`") {
  char("embrace-quotes($quoteSymbols)") {
    inputFilter = quoteSymbols
    selectionFilter = onlySelection

    condition(equals(CommonTypingSettingsKeys.embrace, or(CommonTypingSettingsValues.yes, null)))

    handler {
      embraceSelectionWithQuotes(currentCaret.selection, it.input, quoteSymbols)
      stopPropagation
    }
  }
}

/**
 * On Enter inside a literal of the given token type, splits it: inserts a closing quote, " + " and
 * the reopening quote at the split offset, and optionally wraps the literal in parentheses. It
 * then performs an indented Enter and moves the caret past the reopening quote. For example,
 * "abc|def" becomes "abc" + "def", with the caret first placed after the +.
 */
fun TypingAssistsBuilder.enterInsideQuotes(
  stringLiteralTokenType: Any,
  openQuoteSymbol: String = "\"",
  needsParens: (str: SyntaxNode) -> Boolean = { false },
  adjustSplitOffset: (editor: MutableEditor, str: SyntaxNode, splitOffset: Long) -> Long = { _, _, splitOffset -> splitOffset },
) = enter("all:enter-inside-quotes") {
  selectionFilter = onlyCaret

  handler {
    // The handler requires an AST; the !! throws when none exists.
    val ast = getActualAST()!!
    val offset = currentCaret.offset

    val node = ast.root()?.leafByOffset(offset)
    if (node == null) return@handler continuePropagation

    if (node.type != stringLiteralTokenType) return@handler continuePropagation

    // A caret at the literal's start would split off nothing, so Enter is left to other assists.
    if (offset == node.startOffset) return@handler continuePropagation

    var edits = Operation.empty()
    var caretShift = 0
    if (needsParens(node)) {
      val parenOps = Operation.insertAt(node.startOffset, "(", document.text.charCount) +
                     Operation.insertAt(node.endOffset, ")", document.text.charCount)
      edits += parenOps
      // The "(" inserted before the literal shifts the split point right by one, so the caret
      // shift grows by one.
      caretShift++
    }

    val offsetToInsert = adjustSplitOffset(this, node, offset)

    val insert = "\" + $openQuoteSymbol"
    edits += Operation.insertAt(offsetToInsert, insert, document.text.charCount)
    // Three chars cover the quote, the space and the +, so Enter breaks the line just after the +.
    caretShift += 3

    document.edit(edits)

    // the line is broken before the reopening quote, then the caret is moved past it
    multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(offsetToInsert + caretShift))))

    val indenter = document.indenter
    performEnterWithIndenter(indenter)

    multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(currentCaret.offset + openQuoteSymbol.length))))
    stopPropagation
  }
}

/**
 * If the selection starts and ends with the same quote char and is longer than one char, both ends
 * are replaced with the typed quote; for example, 'abc' typed with " becomes "abc". Otherwise the
 * typed quote is inserted after the end and then before the start.
 */
private fun TransientEditor.embraceSelectionWithQuotes(
  selection: TextRange,
  typed: String,
  quoteSymbols: String
) {
  val leftSymbolOffset = selection.start
  val rightSymbolOffset = selection.end - 1
  val leftSymbol = charSequence(document.text.view(), leftSymbolOffset, leftSymbolOffset + 1L)[0]
  val rightSymbol = charSequence(document.text.view(), rightSymbolOffset, selection.end)[0]

  if (leftSymbol == rightSymbol && selection.length > 1 && leftSymbol in quoteSymbols) {
    val operation = Operation.replaceAt(leftSymbolOffset, leftSymbol.toString(), typed, document.text.charCount)
      .compose(Operation.replaceAt(rightSymbolOffset, rightSymbol.toString(), typed, document.text.charCount))
    document.edit(operation)
  }
  else {
    val afterRightSymbolOffset = selection.end
    val operation = Operation.insertAt(afterRightSymbolOffset, typed, document.text.charCount)
      .compose(Operation.insertAt(leftSymbolOffset, typed, document.text.charCount + 1))
    document.edit(operation)
  }
}

/**
 * Order of checks: an escaped quote returns false. A matching closing quote at the caret is
 * over-typed and returns true. An identical char before the caret returns false. Otherwise the
 * quote is typed, and true is returned whether or not a closing quote is added.
 */
private suspend fun TransientEditor.tryAutoInsertPairQuote(
  typed: String,
  openingBraces: String
): Boolean {
  val quoteHandlers = document.getQuoteHandlers()
  val ast = getActualAST()
  val text = document.text
  val offset = currentCaret.offset
  val isOpeningBrace = ast?.root()?.leafByOffset(offset)?.run {
    getAspect(document.getNodeAspectProvider().getAspectMap(BraceNodeAspect))?.let { !it.isRight } ?: false
  } ?: false
  // The closing quote is not added before an opening brace, whether it is recognised by the brace
  // aspect or is a raw char from openingBraces, as in typing " before (.
  val isNextInsideOpeningBraces = isOpeningBrace || (
    offset < text.charCount && openingBraces.contains(text.view()[offset.toInt()])
    )

  if (isTypingEscapeQuote(offset, text, quoteHandlers, ast)) {
    return false
  }
  if (offset < text.charCount && charSequence(text.view()).getAbsolute(offset).toString() == typed &&
      quoteHandlers.isClosingQuote(offset, text, ast)) {
    moveCaretRelatively(1)
    return true
  }
  if (offset > 1) {
    val prevSymbol = charSequence(text.view()).getAbsolute(offset - 1)
    if (prevSymbol.toString() == typed) {
      return false
    }
  }

  handleDefaultTyping(typed)

  // The AST, caret and text are read again, because typing changed the document.
  val updatedAst = getActualAST()
  val newOffset = currentCaret.offset
  val newText = document.text
  // The closing quote is added only for an unclosed opening quote that sits at the end of the text
  // or before a char that cannot be part of an identifier.
  if (quoteHandlers.isOpeningQuote(newOffset - 1, newText, updatedAst) &&
      quoteHandlers.missingClosingQuote(newOffset - 1, newText, updatedAst) &&
      (newOffset == newText.charCount || !Codepoint.isUnicodeIdentifierPart(
        charSequence(newText.view()).getAbsolute(newOffset))) && !isNextInsideOpeningBraces) {
    document.edit(Operation.insertAt(newOffset, quoteHandlers.getClosingQuote(newOffset - 1, newText, updatedAst), document.text.charCount))
  }
  return true
}

/**
 * Counts the backslashes before the caret as the distance between offset - 1 and the position
 * shiftBackward returns. An odd count means the typed quote would be escaped, but only when the
 * handlers place the caret inside a literal. Offset 0 has nothing before it.
 */
private fun isTypingEscapeQuote(offset: Long, text: Text, quoteHandler: List<QuoteHandler>, ast: AST<*>?): Boolean {
  if (offset == 0L) return false
  val offsetSlash = shiftBackward(text, offset - 1, '\\')
  val slashCount = offset - offsetSlash - 1
  return slashCount % 2 != 0L && quoteHandler.isInsideLiteral(offset, text, ast)
}

/**
 * Splits the leaf at the caret into two literals on separate lines, optionally joined by + and
 * wrapped in parentheses, then indents the new line. Returns false, changing nothing, when the
 * caret is at the leaf's start. With the defaults it inserts " +, a newline and ", for a caret
 * shift of 1 + 3 + 1 = 5, which puts the caret after the reopening quote.
 */
suspend fun TransientEditor.tryBreakString(
  underCaretLeaf: SyntaxNode,
  openQuoteSymbol: String = "\"",
  closeQuoteSymbol: String = "\"",
  embraceWithParenth: Boolean = false,
  addPlus: Boolean = true,
): Boolean {
  val originCaretOffset = currentCaret.offset
  var caretShift = 0

  if (originCaretOffset == underCaretLeaf.startOffset)
    return false

  var edits = Operation.empty()
  if (embraceWithParenth) {
    val parenOps = Operation.insertAt(underCaretLeaf.startOffset, "(", document.text.charCount) +
                   Operation.insertAt(underCaretLeaf.endOffset, ")", document.text.charCount)
    edits += parenOps
    caretShift++
  }

  val optPlus = if (addPlus) " +" else ""
  // 3 covers " +" plus the newline; without the plus only the newline counts.
  val plusShift = if (addPlus) 3 else 1
  val insert = "$closeQuoteSymbol$optPlus\n$openQuoteSymbol"
  edits += Operation.insertAt(originCaretOffset, insert, document.text.charCount)
  caretShift += closeQuoteSymbol.length + plusShift + openQuoteSymbol.length

  document.edit(edits)
  moveCaret(originCaretOffset + caretShift)

  val ast = getActualAST()!!
  // Both the AST and the document indenter are required here; either null throws.
  val indenter = document.indenter!!
  val indent = desiredIndent(originCaretOffset + caretShift, ast, indenter, document, IndentingMode.ADJUST_ON_ENTER)
  // The indent is inserted just before the reopening quote, which is the start of the new line.
  document.edit(Operation.insertAt(originCaretOffset + caretShift - openQuoteSymbol.length, indent, document.text.charCount))

  return true
}
