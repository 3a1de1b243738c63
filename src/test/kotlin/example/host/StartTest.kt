/*
 * Tests run, which takes marked text with carets and selections, a file name and a list of
 * commands, and returns the marked text that results. Unknown action names and missing files raise
 * StartException.
 */
package example.host

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class StartTest {
  @Test
  fun `a registered action is performed by its name`() {
    // The action indents the caret's line to four spaces.
    assertEquals("fun f() {\n    <caret>x;\n}", run("fun f() {\n<caret>x;\n}", "a.sample", listOf("action:Emacs Tab")))
  }

  @Test
  fun `carets and selections come back unchanged without commands`() {
    val marked = "a<caret>b<caret>c\n<selection>de</selection>f <selection>g<caret>h</selection>"
    assertEquals(marked, run(marked, "a.sample", emptyList()))
  }

  @Test
  fun `an action name that no action has is refused`() {
    assertThrows(StartException::class.java) { run("a", "a.sample", listOf("action:No Such Action")) }
  }

  @Test
  fun `a missing file is refused`() {
    // This overload reads its text from a file path.
    assertThrows(StartException::class.java) { run("/no/such/file.sample", emptyList()) }
  }
}
