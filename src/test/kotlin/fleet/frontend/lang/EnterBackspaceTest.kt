/*
 * Checks how Enter and Backspace edit text in the sample language: brace pairing, indent, comment
 * continuation and the smart Backspace modes. Most cases go through `start` with a marked
 * `.sample` text. The handler cases start a host themselves, register a handler or typing assists,
 * and open the editor afterwards. The last case registers assists for a separate language id and
 * installs the sample parser on that document. This gives the assists the sample token types to
 * match.
 */
package fleet.frontend.lang

import example.host.open
import example.host.render
import example.host.startHost
import example.sample.SampleLanguageId
import fleet.api.workspace.document.LanguageId
import fleet.ast.SyntaxDocumentComponent
import fleet.frontend.editor.typing.TypingDispatch
import fleet.frontend.editor.typing.typingAssists
import fleet.frontend.lang.enterHandler.CharLiteralEnterHandler
import fleet.frontend.lang.typingAssist.backspaceBraceInToken
import fleet.frontend.lang.typingAssist.endLineCommentEnterHandler
import fleet.kernel.change
import fleet.kernel.plugins.HostContributionScope
import fleet.kernel.plugins.HostPluginScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import samplelang.parser.SampleParser
import samplelang.parser.SampleTypes

class EnterBackspaceTest {
  @Test
  fun `Enter between braces puts the closing brace on its own line`() {
    // Four spaces is the default indent unit inside a block.
    assertEquals("fun f() {\n    <caret>\n}", start("fun f() {<caret>}", "enter"))
  }

  @Test
  fun `Enter after an unmatched brace adds the closing brace`() {
    assertEquals("fun f() {\n    <caret>\n}", start("fun f() {<caret>", "enter"))
  }

  @Test
  fun `Enter indents the new line at each caret`() {
    assertEquals("fun f() {\n    a();\n    <caret>\n}\nfun g() {\n    b();\n    <caret>\n}",
                 start("fun f() {\n    a();<caret>\n}\nfun g() {\n    b();<caret>\n}", "enter"))
  }

  @Test
  fun `Enter in comments continues them, and after a closed one at the end does not`() {
    // The text after the caret moves to a new "// " line, and the space before "bar" is dropped.
    assertEquals("// foo\n// <caret>bar", start("// foo<caret> bar", "enter"))
    assertEquals("/*\n * <caret>\n */", start("/*<caret>", "enter"))
    assertEquals("/**\n * a\n * <caret>\n */", start("/**\n * a<caret>\n */", "enter"))
    // The block comment is already closed at the caret, so the new line has neither a " * " prefix
    // nor an indent.
    assertEquals("/* a */\n<caret>", start("/* a */<caret>", "enter"))
  }

  @Test
  fun `Backspace removes a brace pair and de-indents`() {
    // The caret sits between a matching pair, so Backspace deletes both characters.
    assertEquals("<caret>", start("(<caret>)", "backspace"))
    val indented = "fun f() {\n        <caret>x;\n}"
    // By default Backspace in leading whitespace drops to the previous indent stop: 8 spaces
    // become 4.
    assertEquals("fun f() {\n    <caret>x;\n}", start(indented, "backspace"))
    // The "space" mode removes a single space, so 8 spaces become 7.
    assertEquals("fun f() {\n       <caret>x;\n}", start(indented, "set:smart_backspace=space", "backspace"))
  }

  @Test
  fun `the unmatched-brace handler closes only what is still open, right after the brace`() {
    // Two braces are open and only one is closed, so exactly one "}" is added, at the inner
    // block's indent of 4.
    assertEquals("class A {\n    fun f() {\n        <caret>\n    }\n}", start("class A {\n    fun f() {<caret>\n}", "enter"))
    // The caret is right after the brace, so the rest of the line moves into the block and the
    // closing brace goes after it.
    assertEquals("fun f() {\n    <caret>a();\n}", start("fun f() {<caret>a();", "enter"))
    // The caret is not right after "{", so no brace is added and only an indented line opens.
    assertEquals("fun f() { a();\n    <caret>", start("fun f() { a();<caret>", "enter"))
  }

  @Test
  fun `Enter at a blank prefix keeps it and in parentheses opens a line`() {
    // The caret follows only blank space, so the old line keeps its "  ". The new line reuses that
    // 2-space prefix rather than the block's indent of 4.
    assertEquals("fun f() {\n  \n  <caret>x;\n}", start("fun f() {\n  <caret>x;\n}", "enter"))
    // Inside parentheses the closing ")" moves to its own line, and the caret line has no indent.
    assertEquals("f(\n<caret>\n)", start("f(<caret>)", "enter"))
  }

  @Test
  fun `smart Backspace goes to the desired indent, then joins the line`() {
    // In smart mode the caret first drops to the desired indent: 6 spaces become 4.
    assertEquals("fun f() {\n    <caret>x;\n}", start("fun f() {\n      <caret>x;\n}", "set:smart_backspace=smart", "backspace"))
    // Already at the desired indent, smart Backspace joins the line onto the previous one.
    assertEquals("fun f() {<caret>x;\n}", start("fun f() {\n    <caret>x;\n}", "set:smart_backspace=smart", "backspace"))
  }

  @Test
  fun `a char literal handler breaks before the literal and indents once`() {
    startHost()
    // Registers the handler for the sample language's CHAR token before the editor opens.
    change { EnterHandlerEntity.new(EnterHandlerEntity.languageIdAttr to SampleLanguageId,
                                    EnterHandlerEntity.handlerAttr to CharLiteralEnterHandler(SampleTypes.CHAR)) }
    val editor = open("fun f() {\n    x = 'a<caret>';\n}", "a.sample", SampleLanguageId)
    TypingDispatch.enter(editor)
    // The line breaks before the literal's opening quote, so the whole literal moves to a new line
    // of 4 spaces.
    assertEquals("fun f() {\n    x = \n    <caret>'a';\n}", render(editor))
  }

  @Test
  fun `a language's end-line comment enter and brace backspace in a token`() {
    startHost()
    // Only the two assists added below are registered for this id.
    val other = LanguageId("other")
    with(HostContributionScope(HostPluginScope())) {
      typingAssists(other) {
        endLineCommentEnterHandler(SampleTypes.LINE_COMMENT)
        backspaceBraceInToken(SampleTypes.STRING)
      }
    }
    // Opens the text under the other language, then attaches the sample parser as the document's
    // syntax so that the assists can find SampleTypes tokens.
    fun run(marked: String, key: (fleet.common.document.EditorEntity) -> Unit): String {
      val editor = open(marked, "a.other", other)
      editor.document.model.components[SyntaxDocumentComponent] = SyntaxDocumentComponent(SampleParser::parse)
      key(editor)
      return render(editor)
    }
    // Text follows the caret inside the end-line comment, so the new line is continued with "// ".
    assertEquals("x; // foo\n// <caret>bar", run("x; // foo<caret> bar", TypingDispatch::enter))
    // At the comment's end, Enter gives a plain new line without "// ".
    assertEquals("x; // foo\n<caret>", run("x; // foo<caret>", TypingDispatch::enter))
    // The caret is inside a STRING token, so Backspace between "(" and ")" removes both.
    assertEquals("s = \"a<caret>b\";", run("s = \"a(<caret>)b\";", TypingDispatch::backspace))
    // The "(" here is outside any STRING token, so only it is deleted and ")" stays.
    assertEquals("f<caret>);", run("f(<caret>);", TypingDispatch::backspace))
  }
}
