/*
 * Checks word-wise caret moves, selection extension and deletion on marked text, where <caret> and
 * <selection> mark each caret and selected range, by comparing start's rendered output. The last
 * test drives a session directly to show how registering WordNodeAspect for string nodes changes
 * Delete Word.
 */
package fleet.frontend.lang

import example.host.Session
import example.host.open
import example.host.render
import example.host.runCommand
import example.host.startHost
import example.sample.SampleLanguageId
import fleet.kernel.plugins.HostContributionScope
import fleet.kernel.plugins.HostPluginScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import samplelang.parser.SampleTypes

class WordActionsTest {
  /**
   * Two carets, one per line, so each expectation shows every caret acting on its own line.
   */
  private val twoLines = "<caret>one two\n<caret>three four"

  @Test
  fun `Next Word and Previous Word move each caret one stop, humps included with camel humps`() {
    assertEquals("one<caret> two\nthree<caret> four", start(twoLines, "action:Move Caret to Next Word"))
    // The second move goes from the end of "one" to the start of "two", so a word plus its space
    // takes two stops.
    assertEquals("one <caret>two\nthree <caret>four", start(twoLines, "action:Move Caret to Next Word", "action:Move Cursors to Next Word"))
    assertEquals("foo <caret>bar baz", start("foo bar<caret> baz", "action:Move Caret to Previous Word"))
    // With camel humps, the upper-case B after lower-case o is a stop, so the caret halts inside
    // fooBarBaz.
    assertEquals("foo<caret>BarBaz", start("<caret>fooBarBaz", "set:honorCamelHumps=true", "action:Move Caret to Next Word"))
  }

  @Test
  fun `with Selection extends each caret's selection`() {
    assertEquals("<selection>one </selection>two\n<selection>three </selection>four",
                 start(twoLines, "action:Move Caret to Next Word with Selection", "action:Move Caret to Next Word with Selection"))
    assertEquals("one <selection><caret>two</selection>", start("one two<caret>", "action:Move Caret to Previous Word with Selection"))
  }

  @Test
  fun `Select Word selects the word, or the hump with camel humps`() {
    val marked = "x fooB<caret>arBaz y\n(<caret>)"
    assertEquals("x <selection>fooBarBaz</selection> y\n(<caret>)", start(marked, "action:Select Word"))
    assertEquals("x foo<selection>Bar</selection>Baz y\n(<caret>)", start(marked, "set:honorCamelHumps=true", "action:Select Word"))
  }

  @Test
  fun `Delete Word Backward and Forward delete to the token stop, or the selection`() {
    assertEquals("foo <caret> baz\n<caret>c", start("foo bar<caret> baz\nab<caret>c", "action:Delete Word Backward"))
    assertEquals("foo <caret> baz\n<caret>c", start("foo <caret>bar baz\n<selection>ab</selection>c", "action:Delete Word Forward"))
    // Only the parenthesis is removed, since a single punctuation char counts as its own token.
    assertEquals("a<caret>b)", start("a(<caret>b)", "action:Delete Word Backward"))
    // The space, the newline and the next space form one whitespace run, deleted together.
    assertEquals("a<caret>b", start("a<caret> \n b", "action:Delete Word Forward"))
  }

  @Test
  fun `Delete Word deletes the word around each caret, or the selection`() {
    // The selected abc goes whole, and the caret right after de removes de.
    assertEquals("foo <caret> baz\n<caret> <caret>", start("foo b<caret>ar baz\n<selection>abc</selection> de<caret>", "action:Delete Word"))
  }

  @Test
  fun `Delete Word stays inside the WordNodeAspect node at the caret`() {
    val marked = "foo<caret>\"b<caret>ar\""
    // With no aspect registered, the caret after foo deletes foo and the caret inside the quotes
    // deletes bar.
    assertEquals("<caret>\"<caret>\"", start(marked, "action:Delete Word"))
    startHost()
    HostContributionScope(HostPluginScope()).aspects { register(WordNodeAspect, SampleTypes.STRING) { object : WordNodeAspect {} } }
    val session = Session(open(marked, "test.sample", SampleLanguageId), "test.sample", SampleLanguageId)
    runCommand(session, "action:Delete Word", StringBuilder())
    // Once the aspect is registered, foo survives while bar is still deleted.
    assertEquals("foo<caret>\"<caret>\"", render(session.editor))
  }
}
