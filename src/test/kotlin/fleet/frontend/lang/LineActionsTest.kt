/*
 * Checks the line-opening and line-splitting actions through `start`. Each case uses two carets in
 * one block, so every action is checked on both of them. The actions are also checked for being
 * unavailable in a one-line editor.
 */
package fleet.frontend.lang

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LineActionsTest {
  private val twoCarets = "fun f() {\n    a<caret>b;\n    c<caret>d;\n}"

  @Test
  fun `New Line opens an indented line below each caret line`() {
    // Each new line gets the block's 4 spaces, and the caret moves onto it.
    assertEquals("fun f() {\n    ab;\n    <caret>\n    cd;\n    <caret>\n}", start(twoCarets, "action:New Line"))
  }

  @Test
  fun `New Line Above opens an indented line above each caret line`() {
    assertEquals("fun f() {\n    <caret>\n    ab;\n    <caret>\n    cd;\n}", start(twoCarets, "action:New Line Above"))
  }

  @Test
  fun `Wrap Line breaks at each caret and Break Line is the same action`() {
    // The text after each caret moves to a new 4-space line, and the caret goes with it.
    val wrapped = "fun f() {\n    a\n    <caret>b;\n    c\n    <caret>d;\n}"
    assertEquals(wrapped, start(twoCarets, "action:Wrap Line"))
    assertEquals(wrapped, start(twoCarets, "action:Break Line"))
  }

  @Test
  fun `Split Line moves the rest to an indented line and keeps the caret`() {
    // Unlike Wrap Line, each caret stays at the end of the first part.
    assertEquals("fun f() {\n    a<caret>\n    b;\n    c<caret>\n    d;\n}", start(twoCarets, "action:Split Line"))
  }

  @Test
  fun `Move Caret to End of Line indents an empty line first`() {
    // The empty line first gets the block's 4 spaces, and then the caret goes to its end.
    assertEquals("fun f() {\n    <caret>\n}", start("fun f() {\n<caret>\n}", "action:Move Caret to End of Line"))
    // These lines need no indent, so each caret simply moves to its line's end.
    assertEquals("abc<caret>\nde<caret>", start("a<caret>bc\n<caret>de", "action:Move Cursors to Line End"))
  }

  @Test
  fun `line-breaking actions are unavailable in a one-line editor`() {
    for (action in listOf("New Line", "New Line Above", "Wrap Line", "Split Line"))
      // With oneLine set, each action prints an unavailable line and the text is unchanged.
      assertEquals("action '$action' is unavailable here\na<caret>b", start("a<caret>b", "set:oneLine=true", "action:$action"))
  }
}
