/*
 * Registers the backspace typing assists. Each one acts only for a single caret and returns
 * stopPropagation once it has done its own deletion, or continuePropagation to let later assists
 * handle the key. The quote and brace assists delete paired delimiters around the caret, using
 * quote handlers, the AST and the brace matcher. The deindent and smart assists shrink leading
 * whitespace, either to an indent stop or to the indent the language indenter computes. The smart
 * assist passes that indent to handleBackspaceOnLine, which decides how much to delete on each
 * side of the caret.
 */
package fleet.frontend.lang.typingAssist

import andel.editor.TransientEditor
import andel.editor.delete
import andel.editor.deleteAfterCaret
import andel.editor.deleteBeforeCaret
import andel.operation.Operation
import andel.text.TextLine
import andel.text.charSequence
import andel.text.dropLeadingWhitespace
import andel.text.textLineAtOffset

import fleet.ast.getActualAST
import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.CommonTypingSettingsValues
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.typingSettings
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.braceMatcher
import fleet.frontend.lang.indent.indenter
import fleet.frontend.lang.quoteHandler.getRangeToDeleteOnBackspace
import fleet.frontend.lang.quoteHandler.getQuoteHandlers
import fleet.util.CancellationToken

import noria.model.components.editor.previousGraphemeCluster

/**
 * Asks the quote handlers for the span to delete when a quote is just before the caret. The span's
 * first character is kept when it appears in preservePrefix; for example, range 4..6 with a
 * preserved prefix at offset 4 deletes only offsets 5..6.
 */
fun TypingAssistsBuilder.backspaceQuote(quoteSymbols: String = "\"'`", preservePrefix: String = "") {
  backspace("backspace-quote") {
    selectionFilter = onlyCaret
    // Runs when autoCloseQuotes is "true" or has no value at all.
    condition(builders = arrayOf(equals(CommonTypingSettingsKeys.autoCloseQuotes,
                                        or("true", null))))
    handler {
      val text = document.text
      val caretOffset = currentCaret.offset
      if (caretOffset >= 1 && text.view().charSequence()[caretOffset - 1] in quoteSymbols) {
        val quoteHandlers = document.getQuoteHandlers()
        val ast = getActualAST()
        val range = quoteHandlers.getRangeToDeleteOnBackspace(caretOffset, text, ast)
                    ?: return@handler continuePropagation
        val quotePrefix = text.view()[range.first.toInt()]
        val offsetFrom = if (quotePrefix !in preservePrefix) range.first else range.first + 1

        // The range is inclusive, while charSequence takes an exclusive end, hence range.last + 1;
        // deleteAt also receives the removed text and the current length.
        document.edit(Operation.deleteAt(offsetFrom,
                                         text.view().charSequence(offsetFrom, range.last + 1).toString(),
                                         text.charCount))
        stopPropagation
      }
      else continuePropagation
    }
  }
}

/**
 * Deletes exactly one character before the caret. At offset 0 it deletes nothing but still stops
 * propagation, so no later assist runs.
 */
val TypingAssistsBuilder.backspaceSpace: Unit
  get() {
    backspace("backspace-space") {
      selectionFilter = onlyCaret
      condition(builders = arrayOf(equals(CommonTypingSettingsKeys.smartBackspace,
                                          CommonTypingSettingsValues.space)))
      handler {
        if (currentCaret.offset != 0L)
          delete(currentCaret.offset - 1, currentCaret.offset)
        stopPropagation
      }
    }
  }

/**
 * Has no settings condition. It fires only when a caret has non-empty, blank text before it on its
 * line and no inlay sits at the caret.
 */
val TypingAssistsBuilder.backspaceDeindent: Unit
  get() {
    backspace("backspace-deindent") {
      selectionFilter = onlyCaret
      handler {
        val caretOffset = currentCaret.offset
        val currentLine = document.text.view().textLineAtOffset(caretOffset.toInt())
        val caretIndent = document.text.view().charSequence(currentLine.fromChar, caretOffset)
        val inlays = originalEditor.layout.inlays.query(caretOffset, caretOffset)

        // let typing assists to handle it if there is not only spaces
        if (caretIndent.isEmpty() || !caretIndent.isBlank() || inlays.any()) return@handler continuePropagation

        val caretIndentSize = caretIndent.length
        val indentSize = document.typingSettings.indentSize(document.fileAddress)
        // Steps back to the previous multiple of indentSize. With size 4, an indent of 6 gives
        // (5/4)*4 = 4, so 2 characters are deleted. An indent of exactly 4 gives 0, so a caret on
        // an indent stop drops a full level. Subtracting 1 ensures at least one character goes.
        val closestIndentPosition = ((caretIndentSize - 1) / indentSize) * indentSize
        val deletionsBefore = caretIndentSize - closestIndentPosition
        deleteBeforeCaret(deletionsBefore.toLong())
        stopPropagation
      }
    }
  }

/**
 * Removes a paired brace when both the pairing check and the leaf type under the caret pass. The
 * deletion takes the character before the caret and the one after it.
 */
fun TypingAssistsBuilder.backspaceBraceInToken(vararg tokens: Any) {
  backspace("backspace-brace-in-token") {
    selectionFilter = onlyCaret
    handler {
      if (!isPrevSymbolPairedBrace()) return@handler continuePropagation
      val node = getActualLeafUnderTheCaret() ?: return@handler continuePropagation
      if (node.type !in tokens) return@handler continuePropagation
      delete(currentCaret.offset - 1, currentCaret.offset + 1)
      stopPropagation
    }
  }
}

fun TypingAssistsBuilder.backspaceQuoteInToken(quoteSymbols: String = "\"'", vararg tokens: Any) {
  backspace("backspace-quote-in-token") {
    selectionFilter = onlyCaret
    handler {
      val caretOffset = currentCaret.offset
      // Requires characters on both sides of the caret, so offset 0 and the document end are
      // rejected before indexing.
      if (caretOffset == 0L || caretOffset >= document.text.charCount) return@handler continuePropagation
      val prevSymbol = document.text.view().charSequence()[caretOffset - 1]
      if (prevSymbol !in quoteSymbols) return@handler continuePropagation
      val nextSymbol = document.text.view().charSequence()[caretOffset]
      // Only an identical pair such as "|" or '|' qualifies; a mixed pair like "|' does not.
      if (prevSymbol != nextSymbol) return@handler continuePropagation
      val node = getActualLeafUnderTheCaret() ?: return@handler continuePropagation
      if (node.type !in tokens) return@handler continuePropagation
      delete(currentCaret.offset - 1, currentCaret.offset + 1)
      stopPropagation
    }
  }
}

/**
 * Deletes an opening brace together with its closing partner. It first tries the brace matcher; if
 * that finds nothing, it checks the literal characters around the caret.
 */
fun TypingAssistsBuilder.backspaceBrace(lbraces: String = "([{<", rbraces: String = ")]}") {
  backspace("backspace-brace") {
    selectionFilter = onlyCaret
    handler {
      val caretOffset = currentCaret.offset
      if (caretOffset < 1 || document.text.view().charSequence()[caretOffset - 1] !in lbraces) return@handler continuePropagation
      val ast = getActualAST()
      val braces = document.braceMatcher.findBraces(ast,
                                                    caretOffset,
                                                    cancellationToken = CancellationToken.NonCancellable).sortedBy { it.start }
      // TODO support case when there are more than 1 pair of braces
      if (braces.isNotEmpty()) {
        deleteBeforeCaret(braces.first().length)
        deleteAfterCaret(braces.last().length)
        stopPropagation
      }
      else if (caretOffset - 1 >= 0 && caretOffset < document.text.charCount) {
        val leftSymbol = document.text.view().charSequence()[caretOffset - 1]
        val rightSymbol = document.text.view().charSequence()[caretOffset]
        // Braces pair by position, so '(' at index 0 matches ')' at index 0. With the defaults,
        // '<' has index 3, which is past the end of rbraces, so it always continues propagation.
        val index = lbraces.indexOf(leftSymbol)
        if (index < 0 || index >= rbraces.length || rightSymbol != rbraces[index]) return@handler continuePropagation
        deleteBeforeCaret(1)
        deleteAfterCaret(1)
        stopPropagation
      }
      else continuePropagation
    }
  }
}

/**
 * Requires a parsed AST, since without one the key is passed on. An indent is requested only when
 * the caret is at or before the first non-whitespace character and an indenter exists; otherwise
 * desiredIndent stays null. Propagation stops whatever handleBackspaceOnLine returns.
 */
val TypingAssistsBuilder.backspaceSmart: Unit
  get() {
    backspace("smart-backspace-typing-assist") {
      selectionFilter = onlyCaret
      condition(
        builders = arrayOf(equals(CommonTypingSettingsKeys.smartBackspace,
                                  CommonTypingSettingsValues.smart))
      )
      handler {
        val currentLine = document.text.view().textLineAtOffset(currentCaret.offset.toInt())
        val indenter = document.indenter

        val ast = getActualAST() ?: return@handler continuePropagation
        val desiredIndent =
          if (indenter != null && currentLine.dropLeadingWhitespace().fromChar >= currentCaret.offset) {
            indenter.indent(currentLine.fromChar,
                            ast.root(),
                            IndentingContext.from(document),
                            IndentingMode.ADJUST_EXISTING_LINE)?.indent
          }
          else null

        handleBackspaceOnLine(currentLine, desiredIndent)

        stopPropagation
      }
    }
  }

/**
 * Returns true only when it removed a blank previous line, and in that case makes no other
 * deletion. All other paths delete around the caret and return false.
 */
private fun TransientEditor.handleBackspaceOnLine(currentLine: TextLine, desiredIndent: String?): Boolean {
  var deletionsAfter: Long? = null
  val deletionsBefore: Long =
    if (desiredIndent == null) {
      val offset = currentCaret.offset
      val previous = previousGraphemeCluster(document.text, offset)
      if (previous != null) {
        -(previous - offset)
      }
      else {
        0L
      }
    }
    else {
      val caretIndent = currentLine.fragment(to = currentCaret.offset).asCharSequence()
      val caretIndentAfter = currentLine.fragment(from = currentCaret.offset).asCharSequence()

      // The caret indent is a prefix of the target, so the caret is at or short of the wanted
      // indent.
      if (desiredIndent.startsWith(caretIndent)) {
        val prevLine = currentLine.prev()?.withoutSeparator()?.asCharSequence()
        val prevLineNonSpaceChar = prevLine?.firstOrNull { !it.isWhitespace() }
        // This is the end of the previous line without its separator, or the current line start
        // when there is no previous line.
        val prevCursor = prevLine?.toChar ?: currentLine.fromChar

        // remove the previous line if it is blank and shorter than the desired indent
        if (prevLine != null &&
            prevLineNonSpaceChar == null &&
            prevCursor < prevLine.fromChar + desiredIndent.length
        ) {
          // Removes the blank line's text plus a single "\n" character.
          document.edit(Operation.deleteAt(prevLine.fromChar,
                                           "$prevLine\n",
                                           document.text.charCount))
          return true
        }

        if (caretIndentAfter.all(Char::isWhitespace)) {
          deletionsAfter = caretIndentAfter.length.toLong()
        }

        // Joins the current line onto the previous one. For example, a previous line ending at 10
        // with the caret at 15 deletes 5 characters.
        currentCaret.offset - prevCursor
      }
      else if (caretIndent.startsWith(desiredIndent)) {
        if (caretIndentAfter.all(Char::isWhitespace)) {
          deletionsAfter = caretIndentAfter.length.toLong()
        }
        caretIndent.length.toLong() - desiredIndent.length
      }
      else {
        // When neither indent is a prefix of the other, such as tabs against spaces, it falls back
        // to deleting one grapheme.
        val offset = currentCaret.offset
        val previous = previousGraphemeCluster(document.text, offset)

        if (previous != null) {
          -(previous - offset)
        }
        else {
          0L
        }
      }
    }
  // The deletion before the caret runs first, and trailing whitespace is removed only when it was
  // found and is non-empty.
  deleteBeforeCaret(deletionsBefore)
  deletionsAfter?.let {
    if (it != 0L) deleteAfterCaret(it)
  }

  return false
}
