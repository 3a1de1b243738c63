/*
 * Checks the indent actions through `start` on `.sample` texts. The expected strings show where
 * each action puts the carets and selections. Some cases switch settings first: indent style,
 * binary-expression alignment, the indenter switch and read-only mode. Paste and template commands
 * also check that inserted lines are re-indented to their block.
 */
package fleet.frontend.lang

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IndentActionsTest {
  @Test
  fun `Indent moves each caret to the next indent stop`() {
    // Indent stops fall every 4 columns. The caret at column 1 gains 3 spaces to reach 4, and the
    // one at column 6 gains 2 to reach 8.
    assertEquals("a   <caret>\nbcdefg  <caret>", start("a<caret>\nbcdefg<caret>", "action:Indent"))
  }

  @Test
  fun `Indent on a blank line inserts the desired indent`() {
    // The enclosing line has 2 spaces, so the blank line gets 2 + 4 = 6.
    assertEquals("class A {\n  fun f() {\n      <caret>\n  }\n}",
                 start("class A {\n  fun f() {\n<caret>\n  }\n}", "action:Add Tab"))
  }

  @Test
  fun `Indent and Remove Indent shift every selected line by one unit`() {
    val input = "<selection>a\n  b\n</selection>c"
    val indented = start(input, "action:Indent")
    // Every selected line gains one 4-space unit: "  b" becomes 6 spaces.
    assertEquals("<selection>    a\n      b\n</selection>c", indented)
    // Remove Indent exactly undoes Indent on the same selection.
    assertEquals(input, start(input, "action:Indent", "action:Remove Indent"))
    // Both selections are on one line, and that line is shifted only once.
    assertEquals("<selection>    a</selection> <selection>b</selection>", start("<selection>a</selection> <selection>b</selection>", "action:Indent"))
  }

  @Test
  fun `Remove Indent drops all leading whitespace shorter than a unit`() {
    // The caret line's 2 spaces are fewer than a unit, so all of them go. The "y" line has no
    // caret and is unchanged.
    assertEquals("<caret>x\n      y", start("  <caret>x\n      y", "action:Remove Indent"))
  }

  @Test
  fun `Emacs Tab re-indents each caret line to the block`() {
    // Both caret lines move to the block's indent of 4, one from 2 spaces and one from 6.
    assertEquals("fun f() {\n    <caret>x;\n    y<caret>;\n}",
                 start("fun f() {\n  <caret>x;\n      y<caret>;\n}", "action:Emacs Tab"))
  }

  @Test
  fun `Emacs Tab puts a closing brace at its block's line indent`() {
    // The closing brace goes to 4, the indent of the "fun" line that opened its block.
    assertEquals("class A {\n    fun f() {\n        x;\n    <caret>}\n}",
                 start("class A {\n    fun f() {\n        x;\n<caret>}\n}", "action:Indent to Match Opening Bracket"))
  }

  @Test
  fun `Emacs Tab strips a blank line without a caret and honours the tab style`() {
    // With tab style each line's indent becomes a tab. The whitespace-only line has no caret, so
    // it is emptied.
    assertEquals("fun f() {\n<selection>\tx;\n\n\ty;</selection>\n}",
                 start("fun f() {\n<selection>x;\n   \n y;</selection>\n}", "set:indent_style=tab", "action:Emacs Tab"))
  }

  @Test
  fun `a continuation line of a binary expression gets the continuation indent or aligns`() {
    // The continuation indent is 8 spaces from column 0.
    assertEquals("val xy = a +\n        <caret>b;", start("val xy = a +\n<caret>b;", "action:Emacs Tab"))
    // Aligning puts "b" under "a": "val xy = " is 9 characters, so "b" gets 9 spaces.
    assertEquals("val xy = a +\n         <caret>b;",
                 start("val xy = a +\n<caret>b;", "set:align_multiline_binary_expression=true", "action:Emacs Tab"))
  }

  @Test
  fun `with the indenter disabled a line keeps its own whitespace`() {
    // With the indenter off, the line keeps 2 spaces instead of the block's 4.
    assertEquals("fun f() {\n  <caret>x;\n}", start("fun f() {\n  <caret>x;\n}", "set:enableIndenter=false", "action:Emacs Tab"))
  }

  @Test
  fun `indent actions are unavailable in a read-only document`() {
    for (action in listOf("Indent", "Remove Indent", "Emacs Tab"))
      assertEquals("action '$action' is unavailable here\n  <caret>a",
                   start("  <caret>a", "set:readOnly=true", "action:$action"))
  }

  @Test
  fun `pasted lines are re-indented to the block`() {
    // Each pasted line is placed at its own depth: 4 inside the function and 8 inside the "if".
    assertEquals("fun f() {\n    x;\n    if (a) {\n        y;\n    }<caret>\n}",
                 start("fun f() {\n    <caret>\n}", "paste:x;\nif (a) {\ny;\n}"))
  }

  @Test
  fun `a file from a template has every line indented`() {
    // The template's 6-space "x;" is re-indented to 8, and every other line is re-indented to its
    // depth.
    assertEquals("class A {\n    fun f() {\n        x;\n    }\n}\n<caret>",
                 start("class A {\nfun f() {\n      x;\n}\n}\n<caret>", "template"))
  }
}
