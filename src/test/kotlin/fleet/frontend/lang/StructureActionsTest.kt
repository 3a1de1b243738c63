/*
 * Checks caret and selection moves over the syntax tree through `start`. These are
 * symbol-to-symbol moves, structural moves to siblings, the parent and a child, Expand and Shrink
 * Selection, and matching braces. A `<` pairing case is included. Expand and Shrink are checked as
 * chains: a run of N expands is compared with each step, and shrinks are applied after the full
 * chain.
 */
package fleet.frontend.lang

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StructureActionsTest {
  private val expand = "action:Expand Selection"
  private val shrink = "action:Shrink Selection"

  @Test
  fun `Next and Previous Symbol move between declaration names`() {
    val atF = "class A {\n    fun <caret>f() {}\n    fun g() {}\n}"
    val atG = "class A {\n    fun f() {}\n    fun <caret>g() {}\n}"
    assertEquals(atG, start(atF, "action:Move Caret to the Next Symbol"))
    // "Caret" and "Cursor" are checked as names of the same move in both directions.
    assertEquals(atF, start(atG, "action:Move Cursor to the Previous Symbol"))
    // There is no earlier symbol, so the caret stays.
    assertEquals("<caret>class A {}", start("<caret>class A {}", "action:Move Caret to the Previous Symbol"))
  }

  @Test
  fun `structural moves go to siblings, the enclosing node and a nested one`() {
    // The caret at "b();" moves to its next sibling statement.
    assertEquals("a(); b(); <caret>c();", start("a(); <caret>b(); c();", "action:Move Caret Structurally Forward"))
    assertEquals("<caret>a(); b(); c();", start("a(); <caret>b(); c();", "action:Move Cursors Structurally Backward"))
    // Up goes to the start of the enclosing block, its "{".
    assertEquals("fun f() <caret>{ a(); b(); }", start("fun f() { a(); <caret>b(); }", "action:Move Caret Structurally Up"))
    // Down from the block goes to its first child statement.
    assertEquals("fun f() { <caret>a(); }", start("fun f() <caret>{ a(); }", "action:Move Caret Structurally Down"))
  }

  @Test
  fun `structural moves start inside a token, reach nested nodes and stay where there is none`() {
    // From inside the token "bc", Up first goes to the start of that token.
    assertEquals("a(); <caret>bc();", start("a(); b<caret>c();", "action:Move Caret Structurally Up"))
    // Down from "b" reaches its nested argument list, which starts at "(".
    assertEquals("b<caret>(x);", start("<caret>b(x);", "action:Move Caret Structurally Down"))
    // "b();" is the last statement, so Forward has nowhere to go.
    assertEquals("a(); <caret>b();", start("a(); <caret>b();", "action:Move Caret Structurally Forward"))
  }

  @Test
  fun `Expand Selection grows through the word and the enclosing nodes and Shrink walks back`() {
    val code = "foo(a, b<caret>ar(b), c);"
    val steps = listOf("foo(a, <selection>bar</selection>(b), c);", "foo(a, <selection>bar(b)</selection>, c);",
                       "foo<selection>(a, bar(b), c)</selection>;", "<selection>foo(a, bar(b), c)</selection>;",
                       "<selection>foo(a, bar(b), c);</selection>")
    // Step i takes i + 1 expands. The selection goes from the word "bar", to the call "bar(b)", to
    // the argument list, to the whole "foo" call, and last to the statement with its ";".
    steps.forEachIndexed { i, expected -> assertEquals(expected, start(code, *Array(i + 1) { expand })) }
    // A sixth expand changes nothing once the whole statement is selected.
    assertEquals(steps.last(), start(code, *Array(6) { expand }))
    val back = listOf(code) + steps
    // After five expands, k shrinks lead to back[5 - k]. For example, k = 1 gives steps[3], and k
    // = 5 gives the original caret.
    for (k in 1..steps.size) assertEquals(back[steps.size - k], start(code, *Array(steps.size) { expand }, *Array(k) { shrink }))
  }

  @Test
  fun `camel humps come first with the setting, and Shrink does nothing once the carets moved`() {
    // With camel humps on, the first expand selects only the hump "Bar", and the second selects
    // the whole word.
    assertEquals("foo<selection>Bar</selection>(x);", start("fooB<caret>ar(x);", "set:honorCamelHumps=true", expand))
    assertEquals("<selection>fooBar</selection>(x);", start("fooB<caret>ar(x);", "set:honorCamelHumps=true", expand, expand))
    // The caret moved after the expand, so Shrink does nothing and the caret stays where Matching
    // Brace put it.
    assertEquals("a<caret>(x);", start("a(x<caret>);", expand, "action:Move Caret to Matching Brace", shrink))
  }

  @Test
  fun `Move Caret to Matching Brace goes to the pair and back, for each caret`() {
    assertEquals("fun f() { a(); <caret>}", start("fun f() <caret>{ a(); }", "action:Move Caret to Matching Brace"))
    // Two jumps return to the start, one under each action name.
    assertEquals("fun f() <caret>{ a(); }", start("fun f() <caret>{ a(); }", "action:Move Caret to Matching Brace",
                                                  "action:Move Cursor to Matching Brace"))
    // Each caret moves on its own. The one before "(" goes before ")", and the one after "]" goes
    // before "[".
    assertEquals("(a<caret>) <caret>[b]", start("<caret>(a) [b]<caret>", "action:Move Caret to Matching Brace"))
    // No brace is next to the caret, so it stays.
    assertEquals("a b<caret> c", start("a b<caret> c", "action:Move Caret to Matching Brace"))
  }

  @Test
  fun `an unclosed group has no matching brace`() {
    assertEquals("f<caret>(a", start("f<caret>(a", "action:Move Caret to Matching Brace"))
  }

  @Test
  fun `typed less-than gets its pair only after a type-like name, not inside a word`() {
    // "<" after a capitalised name gets a ">" pair.
    assertEquals("val x: List<<caret>>", start("val x: List<caret>", "type:<"))
    // Typed inside the word "AbCd", it gets no pair.
    assertEquals("val x: Ab<<caret>Cd", start("val x: Ab<caret>Cd", "type:<"))
    // After a space it is not paired.
    assertEquals("a <<caret>", start("a <caret>", "type:<"))
    // An all-caps name does not count as type-like here.
    assertEquals("val x: LIST<<caret>", start("val x: LIST<caret>", "type:<"))
  }
}
