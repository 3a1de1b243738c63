/*
 * Steps backward through a TextView one character at a time, never going below from.
 */
package fleet.frontend.lang.quoteHandler

import andel.text.TextView

internal class CharCursor(
  var offset: Int,
  val from: Int,
  val to: Int,
  val textView: TextView,
) {
  fun hasPrevious(): Boolean {
    return offset > from
  }

  /**
   * Decrements offset and then reads, so call it only after hasPrevious returns true.
   */
  fun previous(): Char {
    return textView[--offset]
  }
}
