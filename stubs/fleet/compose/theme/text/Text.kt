// Stand-in of the host's fleet.compose.theme.text package for this module's start and tests.
package fleet.compose.theme.text

class TextStyle

class NoriaParagraphStyle private constructor(val name: String) {
  companion object {
    val multiline: NoriaParagraphStyle = NoriaParagraphStyle("multiline")
  }
}

/** The matching engine of speed search. */
interface TextMatching {
  /** Compiles [pattern] into a matcher. */
  fun matcher(pattern: String): Matcher

  /** A compiled query. */
  interface Matcher {
    /** The ranges of [text] the query matches, or null when it does not match [text]. */
    fun match(text: String): List<IntRange>?
  }
}

/** A value provided to the UI; [current] is the one in effect. */
class Local<T> internal constructor(val current: T)

/**
 * The host's speed-search matching: the query's characters, ignoring case, appear in the text in
 * order; the matched ranges are the runs of consecutive matched characters. An empty query matches
 * every text.
 */
private object SubsequenceMatching : TextMatching {
  override fun matcher(pattern: String): TextMatching.Matcher = object : TextMatching.Matcher {
    override fun match(text: String): List<IntRange>? {
      val ranges = ArrayList<IntRange>()
      var from = 0
      for (char in pattern) {
        val at = text.indexOf(char, from, ignoreCase = true)
        if (at < 0) return null
        val last = ranges.lastOrNull()
        if (last != null && last.last + 1 == at) ranges[ranges.size - 1] = last.first..at
        else ranges.add(at..at)
        from = at + 1
      }
      return ranges
    }
  }
}

val localTextMatching: Local<TextMatching> = Local(SubsequenceMatching)
