/*
 * Runs the Change Language panel on a `.txt` document through the host's `run` and checks what it
 * prints and the text that results. A closing Emacs Tab shows whether the sample language's
 * indenter now applies to the document.
 */
package fleet.frontend.lang

import example.host.run
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ChangeLanguageTest {
  private val plain = "fun f() {\n<caret>x;\n}"

  @Test
  fun `Change Language to sample gives a plain-text document the sample language's indentation`() {
    // The caret line gains four spaces only because the pick switched the document from plain text
    // to the sample language.
    assertEquals("Change Language: (Select a language)\n  sample\nfun f() {\n    <caret>x;\n}",
                 run(plain, "test.txt", listOf("action:Change Language…", "pick:sample", "action:Emacs Tab")))
  }

  @Test
  fun `the query filters the languages and with none chosen the document keeps its language`() {
    assertEquals("Change Language: sml\n  sample\n", run(plain, "test.txt", listOf("panel:changeLanguage=sml")).substringBefore("fun"))
    // With no item shown, the pick finds nothing, and Emacs Tab leaves the plain-text line
    // unindented.
    assertEquals("Change Language: zz\nno item 'sample' is shown\n$plain",
                 run(plain, "test.txt", listOf("panel:changeLanguage=zz", "pick:sample", "action:Emacs Tab")))
  }
}
