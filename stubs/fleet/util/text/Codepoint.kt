// Stand-in of the host's fleet.util.text package for this module's start and tests.
package fleet.util.text

object Codepoint {
  fun isUnicodeIdentifierPart(ch: Char): Boolean = Character.isUnicodeIdentifierPart(ch)
}
