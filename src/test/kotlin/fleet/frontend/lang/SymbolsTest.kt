/*
 * Checks the Symbols view, the Symbols in File panel and the places list through the host's
 * command runner. Each expected string is the printed tree or panel, followed by the text after
 * the pick. Documents with no symbols and a `.txt` file with no syntax show the empty message and
 * the error message.
 */
package fleet.frontend.lang

import example.host.run
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SymbolsTest {
  private val classA = "class A {\n    fun foo() {}\n    fun bar() {<caret>}\n}"

  @Test
  fun `the Symbols view shows the nested symbols with the one at the caret selected and a pick selects a name`() {
    // ">" marks "bar" as the symbol holding the caret. Picking "foo" selects its name in the text.
    assertEquals("[symbols] Symbols\n    [class] A\n      [function] foo ()\n      > [function] bar ()\n" +
                 "class A {\n    fun <selection>foo</selection>() {}\n    fun bar() {}\n}",
                 start(classA, "view:symbols-tree", "pick:foo"))
  }

  @Test
  fun `the Symbols in File panel filters by the query and confirming moves the caret to the name`() {
    // The query "ba" keeps "bar" and its parent class. Confirming puts the caret before the name.
    assertEquals("Symbols in File: ba\n  [class] A\n    > [function] bar ()\nclass A {\n    fun foo() {}\n    fun <caret>bar() {}\n}",
                 start(classA, "panel:fileSymbols=ba", "pick:bar"))
  }

  @Test
  fun `without symbols the view and the panel say so, and without syntax they show the error`() {
    assertEquals("[symbols] Symbols\n  No symbols found\n<caret>x;", start("x;", "view:symbols-tree"))
    // Only the panel output is compared, cut before the document text.
    assertEquals("Symbols in File: zz\n  (No symbols found)\n", start(classA, "panel:fileSymbols=zz").substringBefore("class"))
    val error = "The file has no syntax to find symbols in"
    // Without syntax the view shows the error under its title. The panel shows its placeholder,
    // since no query was given, and the error in parentheses.
    assertEquals("[symbols] Symbols\n  [symbols] Symbols: $error\nSymbols in File: (Search symbols in the current file)\n  ($error)\n",
                 run("x;", "a.txt", listOf("view:symbols-tree", "panel:fileSymbols")).substringBefore("<caret>"))
  }

  @Test
  fun `places of a word are grouped under their declarations, ordered by presentation, and a pick goes to the name`() {
    assertEquals("[class] A\n  [function] bar()\n    3:17\n    3:22\n  [function] foo()\n    2:17\n5:1\n" +
                 "class A {\n    fun <caret>foo() { x(); }\n    fun bar() { x(); x(); }\n}\nx();",
                 start("class A {\n    fun foo() { x(); }\n    fun bar() { x(); x(); }\n}\nx();", "places:x", "pick:foo"))
  }
}
