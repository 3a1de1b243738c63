/*
 * Checks the highlighting and folding output for the sample language, and how extra syntaxes and
 * providers change that output. `start` and `run` print ranges followed by the text. `show`
 * returns only a command's printed lines for an editor the test set up itself. The last case
 * drives an ASTHighlighter directly over two consecutive ranges. It passes the state from the
 * first range into the second, and checks that no node is reported twice.
 */
package fleet.frontend.lang

import andel.editor.Document
import andel.intervals.Interval
import andel.intervals.IntervalsQuery
import andel.text.Text
import andel.text.TextRange
import example.host.Session
import example.host.open
import example.host.run
import example.host.runCommand
import example.host.startHost
import example.sample.SampleLanguageId
import fleet.ast.ParsedAST
import fleet.ast.ReducingZipper
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.EditorEntity
import fleet.kernel.change
import noria.model.components.editor.TextAttributesKey
import noria.model.components.editor.close
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import samplelang.parser.SampleParser
import samplelang.parser.SampleTypes
import java.util.function.Supplier

class SyntaxRenderingTest {
  /**
   * Returns only the command's output, without the rendered text.
   */
  private fun show(editor: EditorEntity, command: String) =
    StringBuilder().also { runCommand(Session(editor, "a.sample", SampleLanguageId), command, it) }.toString()

  @Test
  fun `highlight gives the tokens their keys in text order`() {
    // Ranges are start-inclusive and end-exclusive offsets: "fun" is 0-3, "\"s\"" is 14-17, "42"
    // is 19-21 and "// c" is 23-27.
    assertEquals("0-3 keyword\n14-17 string\n19-21 number\n23-27 comment\n<caret>fun f() { x = \"s\"; 42; // c\n}",
                 start("fun f() { x = \"s\"; 42; // c\n}", "highlight"))
  }

  @Test
  fun `folds gives multi-line blocks and comments, comments with their placeholder`() {
    // The fold covers the inside of the braces, from 9 just after "{" to 19 just before "}".
    assertEquals("9-19\n<caret>fun f() {\n    a();\n}", start("fun f() {\n    a();\n}", "folds"))
    // A block on one line gets no fold.
    assertEquals("<caret>fun f() { a(); }", start("fun f() { a(); }", "folds"))
    val comments = "/* a\n * b */\n/**\n * Doc.\n * c */"
    assertEquals("0-12 /* a ... */\n13-32 /** Doc. ... */\n<caret>$comments", start(comments, "folds"))
  }

  @Test
  fun `a document without a language shows no highlighting and no folds`() {
    assertEquals("<caret>fun f() {\n}", run("fun f() {\n}", "a.txt", listOf("highlight", "folds")))
  }

  @Test
  fun `the highlighters of two syntaxes on one document are merged in order`() {
    startHost()
    val editor = open("fun x = 1;", "a.sample", SampleLanguageId)
    editor.document.documentSyntaxEntity()
    change {
      // A second syntax over the same document model, alongside the language's own syntax.
      val syntax = DocumentSyntaxEntity.new(DocumentComponentEntity.documentAttr to editor.document, DocumentSyntaxEntity.astAttr to ASTContainer(editor.document.model))
      val identifiers = { node: SyntaxNode -> if (node.type == SampleTypes.IDENTIFIER) listOf(TextAttributesKey("identifier")) else emptyList() }
      // Adds an identifier highlighter to the new syntax, at priority 0.
      SyntaxAdditionEntity.new(SyntaxAdditionEntity.documentSyntaxAttr to syntax, SyntaxAdditionEntity.priorityAttr to 0,
                               SyntaxAdditionEntity.nodeHighlighterAttr to { _: EditorEntity, _: Supplier<*> -> listOf(identifiers) })
    }
    // The language's keyword and number keys and the addition's identifier key come out merged, in
    // text order.
    assertEquals("0-3 keyword\n4-5 identifier\n8-9 number\n", show(editor, "highlight"))
  }

  @Test
  fun `a language's foldable regions provider replaces the aspects' regions`() {
    startHost()
    val head = object : FoldableRegionsProvider {
      // A single region covering 0-3, labelled "fun".
      override fun forDocument(document: Document) = IntervalsQuery(listOf(Interval<Any?, String>(0L, 3L, "fun")))
    }
    change { FoldableRegionsProviderEntity.new(FoldableRegionsProviderEntity.languageIdAttr to SampleLanguageId, FoldableRegionsProviderEntity.providerAttr to head) }
    // Only the provider's region is printed. The braces' block gives no fold of its own.
    assertEquals("0-3 fun\n", show(open("fun f() {\n}\n", "a.sample", SampleLanguageId), "folds"))
  }

  @Test
  fun `ranges highlighted one after another give each node once`() {
    val text = Text.fromString("fun f() { 1; }")
    val key = TextAttributesKey("k")
    // Highlights the function declaration node and the number node with the same key.
    val highlighter = ASTHighlighter(listOf { node: SyntaxNode -> if (node.type == SampleTypes.FUN_DECLARATION || node.type == SampleTypes.NUMBER) listOf(key) else emptyList() })
      .close<ReducingZipper<HighlightingState>>(ParsedAST(text, SampleParser::parse))
    // The declaration's interval 0-14 is reported in full, although the range ends at 5.
    val (first, state) = highlighter.highlightRange(highlighter.init(), text.view(), TextRange(0L, 5L))
    val (second, _) = highlighter.highlightRange(state, text.view(), TextRange(5L, 14L))
    assertEquals(listOf(Interval<Any?, TextAttributesKey>(0L, 14L, key)), first)
    // The state from the first range keeps the declaration from being reported again, so only the
    // number at 10-11 appears.
    assertEquals(listOf(Interval<Any?, TextAttributesKey>(10L, 11L, key)), second)
  }
}
