/*
 * Checks the Join Lines and comment actions on `.sample` documents. Most cases go through `start`,
 * which runs named actions and returns the marked-up text. The handler case builds its own host
 * instead. It registers a join handler entity in a `change` block before opening the editor, so
 * that Join Lines consults the handler first. The last case uses a `.txt` file, which has no
 * commenter.
 */
package fleet.frontend.lang

import andel.operation.Operation
import andel.text.Text
import example.host.open
import example.host.render
import example.host.run
import example.host.startHost
import example.sample.SampleLanguageId
import fleet.frontend.actions.ActionRegistry
import fleet.frontend.lang.joinLines.JoinLinesHandler
import fleet.frontend.lang.joinLines.JoinLinesHandlerPriority
import fleet.kernel.change
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommentJoinTest {
  private val body = "fun f() {\n    <caret>a();\n    b();\n}"

  @Test
  fun `Join Lines joins each caret line and each selected line but the last with the next`() {
    // Merge Lines gives the same join as Join Lines: the newline and the next line's four-space
    // indent collapse into one space.
    assertEquals("a(<caret> b);", start("a(<caret>\n    b);", "action:Merge Lines"))
    // The selection covers three lines, so its first two lines are each joined with the next, and
    // the selection stays around the result.
    assertEquals("<selection>x; y; z;</selection>", start("<selection>x;\ny;\nz;</selection>", "action:Join Lines"))
    // Each caret joins only its own line, even when the next line has no indent ("c;" with "d;").
    assertEquals("a<caret>; b;\nc<caret>; d;", start("a<caret>;\n  b;\nc<caret>;\nd;", "action:Join Lines"))
  }

  @Test
  fun `a join adds no space after whitespace or before a blank line and a one-line selection joins its line`() {
    // "a " already ends in a space, so none is added before "b". The one-line selection "c" joins
    // with the blank line below, which adds no space and removes that blank line.
    assertEquals("a <caret>b\n<selection>c</selection>\nd", start("a <caret>\nb\n<selection>c</selection>\n\nd", "action:Join Lines"))
  }

  @Test
  fun `the first handler by priority that answers joins, else the next or the default`() {
    // The default join also strips the next line's "// " marker and indent, so the comments merge
    // into one.
    assertEquals("// a<caret> b", start("// a<caret>\n  // b", "action:Join Lines"))
    startHost()
    change {
      // HIGH priority puts Semicolon ahead of the default handler for every joined line.
      JoinLinesHandlerEntity.new(JoinLinesHandlerEntity.PriorityAttr to JoinLinesHandlerPriority.HIGH,
                                 JoinLinesHandlerEntity.HandlerAttr to Semicolon)
    }
    val editor = open("// a;<caret>\n// b\n// c<caret>\n// d", "a.sample", SampleLanguageId)
    ActionRegistry.perform(ActionRegistry.find("Join Lines")!!, editor)
    // The first line ends with ";", so Semicolon deletes the break with no space added. The third
    // line ends with "c", so Semicolon returns null and the default join strips "// " and adds a
    // space.
    assertEquals("// a;<caret>// b\n// c<caret> d", render(editor))
  }

  private object Semicolon : JoinLinesHandler {
    /**
     * Answers only when the character just before `from` is a semicolon. It then deletes the text
     * from `from` to `to` exactly as it stands. Null lets the next handler try the line.
     */
    override fun join(text: Text, line: Long, from: Long, to: Long): Operation? =
      if (text.toString()[from.toInt() - 1] == ';') Operation.deleteAt(from, text.toString().substring(from.toInt(), to.toInt()), text.charCount) else null
  }

  @Test
  fun `Comment Line toggles the caret line`() {
    assertEquals("fun f() {\n    <caret>// a();\n    b();\n}", start(body, "action:Comment Line"))
    // Toggling twice restores the original body exactly, so the second run removes what the first
    // added.
    assertEquals(body, start(body, "action:Comment Line", "action:Comment Line"))
  }

  @Test
  fun `Comment Line comments every non-blank line at the smallest indent unless all are commented`() {
    val mixed = "  <selection>// a\n\n    b</selection>"
    // The lines' indents are 2 and 4, so the smallest is 2 and both markers go at column 2. The
    // blank line is skipped. "// a" is commented again, because not every line was commented.
    assertEquals("  <selection>// // a\n\n  //   b</selection>", start(mixed, "action:Comment Line"))
    // Every non-blank line is commented, so the markers are removed. "//b" has no space after the
    // marker, so it becomes "b".
    assertEquals("  <selection>a\n\n  b</selection>", start("  <selection>// a\n\n  //b</selection>", "action:Comment Line"))
  }

  @Test
  fun `Comment Block wraps a selection, unwraps a wrapped one and opens an empty one at a caret`() {
    // The selection is wrapped in place. The caret with no selection gets an empty block comment
    // with the caret inside it.
    assertEquals("x = <selection>/*a + b*/</selection>;\nf(/*<caret>*/)",
                 start("x = <selection>a + b</selection>;\nf(<caret>)", "action:Comment Block"))
    assertEquals("x = <selection>a + b</selection>;", start("x = <selection>/*a + b*/</selection>;", "action:Comment Block"))
  }

  @Test
  fun `the comment actions are unavailable in a language without a commenter`() {
    // A `.txt` file has no commenter, so each action prints an unavailable line and the text is
    // unchanged.
    assertEquals("action 'Comment Line' is unavailable here\naction 'Comment Block' is unavailable here\n<caret>a",
                 run("<caret>a", "a.txt", listOf("action:Comment Line", "action:Comment Block")))
  }
}
