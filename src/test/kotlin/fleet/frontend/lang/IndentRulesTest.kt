/*
 * Checks the rules that decide an indent. These are the unit's style and size, which brace anchors
 * a block, a registered brace-block aspect and a custom RangeIndenter. The case that calls
 * `reindentLines` directly needs a started host. The cases using `emacsTab` and
 * `indentLinesInRange` run inside `runNow`, and their registrations are made before the editor
 * opens.
 */
package fleet.frontend.lang

import andel.text.Text
import example.host.open
import example.host.render
import example.host.startHost
import example.sample.SampleLanguageId
import fleet.api.FileAddress
import fleet.ast.ParsedAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.lang.indent.indentLinesInRange
import fleet.frontend.lang.indent.reindentLines
import fleet.kernel.change
import fleet.kernel.plugins.HostContributionScope
import fleet.kernel.plugins.HostPluginScope
import fleet.kernel.runNow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import samplelang.parser.SampleParser
import samplelang.parser.SampleTypes

class IndentRulesTest {
  @Test
  fun `the indent unit follows the indent style and size`() {
    val selected = "<selection>a\nb</selection>"
    // An indent size of 2 makes each unit two spaces.
    assertEquals("<selection>  a\n  b</selection>", start(selected, "set:indent_size=2", "action:Indent"))
    assertEquals("<selection>\ta\n\tb</selection>", start(selected, "set:indent_style=tab", "action:Indent"))
    // An unrecognised style gives four spaces even though the size is set to 2.
    assertEquals("<selection>    a\n    b</selection>", start(selected, "set:indent_style=other", "set:indent_size=2", "action:Indent"))
  }

  @Test
  fun `a brace that opens its line anchors the block and a top-level line gets no indent`() {
    // The "{" that opens its own line at 2 spaces anchors the block. So "x" gets 2 + 4 = 6 and "}"
    // gets 2. The top-level "y" loses its 3 spaces.
    assertEquals("class A\n  {\n      <caret>x;\n  <caret>}\n<caret>y;",
                 start("class A\n  {\n<caret>x;\n<caret>}\n   <caret>y;", "action:Emacs Tab"))
  }

  @Test
  fun `a brace on its own line after its block's header keeps the header's indent`() {
    startHost()
    with(HostContributionScope(HostPluginScope())) {
      // Makes class declarations brace blocks, with BLOCK as the body and RBRACE as the closer.
      aspects { register(NodeIndentAspect.Id, SampleTypes.CLASS_DECLARATION) { BaseBraceBlock(SampleTypes.BLOCK, SampleTypes.RBRACE, NodeIndentGuideType.Regular) } }
    }
    val editor = open("class A\n<caret>{\n}", "a.sample", SampleLanguageId)
    // Run twice so the test also checks that a second re-indent leaves the brace at the header's
    // column 0.
    repeat(2) { runNow { fleet.frontend.lang.indent.emacsTab(editor) } }
    assertEquals("class A\n<caret>{\n}", render(editor))
  }

  @Test
  fun `reindentLines applies a range indenter and empties blank lines without a caret`() {
    val text = Text.fromString("a\n   \n b\n    c")
    val twoSpacesPerLine = object : RangeIndenter {
      override fun indentRange(lines: LongRange, root: SyntaxNode, text: Text, path: FileAddress?, settings: TypingSettings) =
        lines.map { it to Indent(" ".repeat(2 * it.toInt())) }
    }
    startHost()
    val operation = reindentLines(emptySet(), text, 0L..3L, null, ParsedAST(text, SampleParser::parse), EditorConfigs(), twoSpacesPerLine)
    assertEquals("a\n\n    b\n      c", text.mutableView().apply { edit(operation) }.text().toString())
  }

  @Test
  fun `indentLinesInRange indents every line the range touches`() {
    startHost()
    val editor = open("fun f() {\nx;\n<caret>y;\nz;\n}", "a.sample", SampleLanguageId)
    val input = editor.document.text.toString()
    assertTrue(runNow { editor.model.indentLinesInRange(input.indexOf('x').toLong(), input.indexOf('y').toLong()) })
    // The caret stays at the start of its line, before the four inserted spaces.
    assertEquals("fun f() {\n    x;\n<caret>    y;\nz;\n}", render(editor))
  }

  @Test
  fun `a language indenter without an answer leaves each line where it is`() {
    startHost()
    // A language indenter that answers null for every offset.
    change { IndenterEntity.new(IndenterEntity.LanguageIdAttr to SampleLanguageId, IndenterEntity.IndenterAttr to NoAnswer) }
    val editor = open("fun f() {\n  <caret>x;\n}", "a.sample", SampleLanguageId)
    runNow { fleet.frontend.lang.indent.emacsTab(editor) }
    // The line keeps its 2 spaces instead of the block's 4.
    assertEquals("fun f() {\n  <caret>x;\n}", render(editor))
  }

  private object NoAnswer : Indenter {
    override fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent? = null
  }
}
