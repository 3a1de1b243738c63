/*
 * Checks quote typing assists. These cover pairing, typing over a quote, wrapping a selection,
 * breaking a string, and Backspace between quotes. Plain cases use `start`. The others pass a
 * `register` block to `startWith`, which runs it on a fresh host before the editor opens, the way
 * a plug-in would. The last two cases build a ParsedAST whose root is one token and call a quote
 * handler's methods directly with offsets.
 */
package fleet.frontend.lang

import andel.text.Text
import example.host.Session
import example.host.open
import example.host.render
import example.host.runCommand
import example.host.startHost
import example.sample.SampleLanguageId
import fleet.ast.ParsedAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.typing.typingAssists
import fleet.frontend.lang.quoteHandler.PlainTextQuoteHandlerInASTToken
import fleet.frontend.lang.quoteHandler.PrefixedSingleTokenAstQuoteHandler
import fleet.frontend.lang.quoteHandler.SingleTokenAstQuoteHandler
import fleet.frontend.lang.typingAssist.autoCloseSingleOrTripleQuote
import fleet.frontend.lang.typingAssist.backspaceQuoteInToken
import fleet.frontend.lang.typingAssist.backspaceTripleQuotes
import fleet.frontend.lang.typingAssist.getActualLeafUnderTheCaret
import fleet.frontend.lang.typingAssist.tryBreakString
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.HostContributionScope
import fleet.kernel.plugins.HostPluginScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import samplelang.parser.SampleTypes

class QuoteAssistsTest {
  @Test
  fun `a typed quote gets its pair, which the next one types over`() {
    // The typed quote gets its closing partner, with the caret between them.
    assertEquals("x = \"<caret>\";", start("x = <caret>;", "type:\""))
    // The second quote types over the auto-inserted one, so the caret ends after the pair.
    assertEquals("x = ''<caret>;", start("x = <caret>;", "type:''"))
  }

  @Test
  fun `no pair after a letter, after an escape or inside a string`() {
    // A quote right after a letter is taken as an apostrophe and gets no pair.
    assertEquals("don'<caret>", start("don<caret>", "type:'"))
    // The quote follows a backslash, so it is escaped and gets no pair.
    assertEquals("x = \"a\\\"<caret>", start("x = \"a\\<caret>", "type:\""))
    // Inside an existing string the quote is inserted alone.
    assertEquals("x = \"a\"<caret>b\"", start("x = \"a<caret>b\"", "type:\""))
  }

  @Test
  fun `a quote typed over a selection embraces it or swaps its quotes`() {
    // The selection markers are stripped, so only the wrapped text is compared.
    assertEquals("x = \"abc\";", start("x = <selection>abc</selection>;", "type:\"").replace(Regex("</?selection>"), ""))
    // A selection already in single quotes has them replaced by double quotes.
    assertEquals("<selection>\"abc\"</selection>", start("<selection>'abc'</selection>", "type:\""))
  }

  @Test
  fun `Enter inside a string breaks it onto an indented line`() {
    // The string is closed before the break and reopened on a continuation line of 8 spaces,
    // joined with " +".
    assertEquals("s = \"ab\" +\n        \"<caret>cd\";", start("s = \"ab<caret>cd\";", "enter"))
  }

  @Test
  fun `Backspace between empty quotes deletes both`() {
    assertEquals("x = <caret>;", start("x = \"<caret>\";", "backspace"))
    // The quotes are not empty, so only "a" is deleted.
    assertEquals("x = \"<caret>\";", start("x = \"a<caret>\";", "backspace"))
  }

  @Test
  fun `auto_close_quotes=false turns auto-close and the quote backspace off`() {
    assertEquals("x = \"<caret>;", start("x = <caret>;", "set:auto_close_quotes=false", "type:\""))
    // With the setting off, Backspace between empty quotes removes only the opening one.
    assertEquals("x = <caret>\";", start("x = \"<caret>\";", "set:auto_close_quotes=false", "backspace"))
  }

  @Test
  fun `triple quotes close as a triple, are typed over and lose one quote a side on Backspace`() {
    // Makes TEXT_BLOCK a token opened and closed by three double quotes, and adds the
    // single-or-triple auto-close assist.
    val triple: ContributionScope.() -> Unit = {
      change {
        QuoteHandlerEntity.new(QuoteHandlerEntity.languageIdAttr to SampleLanguageId,
                               QuoteHandlerEntity.handlerAttr to SingleTokenAstQuoteHandler(listOf(SampleTypes.TEXT_BLOCK), "\"\"\"", "\"\"\""))
      }
      typingAssists(SampleLanguageId) { autoCloseSingleOrTripleQuote() }
    }
    // Typing the third quote after two opens a triple, so a closing triple is added.
    assertEquals("\"\"\"<caret>\"\"\"", startWith("\"\"<caret>", "type:\"", register = triple))
    // Three quotes typed before the closing triple move over it instead of inserting.
    assertEquals("\"\"\"x\"\"\"<caret>", startWith("\"\"\"x<caret>\"\"\"", "type:\"\"\"", register = triple))
    val tripleBackspace: ContributionScope.() -> Unit = { typingAssists(SampleLanguageId) { backspaceTripleQuotes("\"") } }
    // Between empty triple quotes, Backspace removes one quote from each side: 3 and 3 become 2
    // and 2.
    assertEquals("\"\"<caret>\"\"", startWith("\"\"\"<caret>\"\"\"", "backspace", register = tripleBackspace))
    // With no quotes at the caret, Backspace deletes one character as usual.
    assertEquals("x = a<caret>cde;", startWith("x = ab<caret>cde;", "backspace", register = tripleBackspace))
    // Quotes follow the caret but none precede it, so only "b" is removed.
    assertEquals("x = a<caret>\"\"\"\"\"\";", startWith("x = ab<caret>\"\"\"\"\"\";", "backspace", register = tripleBackspace))
  }

  @Test
  fun `in a plain-text-like token quotes pair as in plain text`() {
    // LINE_COMMENT tokens are treated as plain text for quote pairing.
    val comments: ContributionScope.() -> Unit = {
      typingAssists(SampleLanguageId) { autoCloseSingleOrTripleQuote(plainTextQuoteTokenTypes = listOf(SampleTypes.LINE_COMMENT)) }
    }
    // Even with auto_close_quotes=false, the double quote inside the comment gets its pair.
    assertEquals("// say \"<caret>\"", startWith("// say <caret>", "set:auto_close_quotes=false", "type:\"", register = comments))
    // After a letter the apostrophe gets no pair, as in plain text.
    assertEquals("// don'<caret>", startWith("// don<caret>", "set:auto_close_quotes=false", "type:'", register = comments))
  }

  @Test
  fun `Backspace between two quotes of a registered token deletes both`() {
    assertEquals("// say <caret>", startWith("// say \"<caret>\"", "backspace") {
      // Both quote characters are allowed for LINE_COMMENT.
      typingAssists(SampleLanguageId) { backspaceQuoteInToken("\"'", SampleTypes.LINE_COMMENT) }
    })
  }

  @Test
  fun `tryBreakString breaks a literal with its own quotes`() {
    assertEquals("c = 'ab' +\n        '<caret>cd';", startWith("c = 'ab<caret>cd';", "enter") {
      typingAssists(SampleLanguageId) {
        enter("break-char-literal") {
          // Stops propagation only when the literal was broken, and otherwise lets later Enter
          // handlers run.
          handler { if (tryBreakString(getActualLeafUnderTheCaret()!!, "'", "'")) stopPropagation else continuePropagation }
        }
      }
    })
  }

  @Test
  fun `a prefixed literal opens after its prefix and Backspace keeps the prefix`() {
    val text = Text.fromString("r\"\"")
    // The whole text parses as one RAW_STRING node, so every offset falls inside it.
    val ast = ParsedAST(text) { SyntaxNode("RAW_STRING", 0L, it.length.toLong(), it) }
    val handler = PrefixedSingleTokenAstQuoteHandler("RAW_STRING", "r\"", "\"", "r")
    // Offset 1 is the quote right after the "r" prefix. It counts as opening, and its closing
    // quote at 2 is present.
    assertTrue(handler.isOpeningQuote(1L, text, ast) && handler.missingClosingQuote(1L, text, ast).not())
    // Backspace at 2 gives a range that starts at 1, so the prefix at offset 0 survives.
    assertEquals(1L..2L, handler.getRangeToDeleteOnBackspace(2L, text, ast))
  }

  @Test
  fun `a plain-text token that opens with a quote is closed by that quote`() {
    val text = Text.fromString("\"ab")
    val ast = ParsedAST(text) { SyntaxNode("STRING", 0L, it.length.toLong(), it) }
    // The token starts with a double quote at offset 0, and that same character is given as its
    // closing quote.
    assertEquals("\"", PlainTextQuoteHandlerInASTToken(listOf("STRING")).getClosingQuote(0L, text, ast))
  }

  /** Like [start], with what [register] adds for the sample language, as a plug-in does. */
  private fun startWith(marked: String, vararg commands: String, register: ContributionScope.() -> Unit): String {
    // A fresh host, so that contributions from earlier tests do not carry over.
    startHost()
    // Registered before `open`, so the new editor sees the contributions.
    HostContributionScope(HostPluginScope()).register()
    val session = Session(open(marked, "test.sample", SampleLanguageId), "test.sample", SampleLanguageId)
    // Each command's printed output goes into a throwaway buffer, so only the rendered editor text
    // is returned.
    for (command in commands) runCommand(session, command, StringBuilder())
    return render(session.editor)
  }
}
