// Stand-in of the host's noria package for this module's start and tests.
package noria

/**
 * What the plain UI of this host has shown, one line per text, icon or label, in drawing order.
 * Nested content (tree levels, view bodies) is indented by two spaces per level, and the parts of one
 * row (icon, texts) are joined by spaces into a single line.
 */
object RenderLog {
  private val log = ArrayList<String>()
  private var indent = ""
  private var row: MutableList<String>? = null

  val lines: List<String> get() = log.toList()

  fun append(line: String) {
    val parts = row
    if (parts != null) parts.add(line)
    else log.add(indent + line)
  }

  fun clear() {
    log.clear()
  }

  /** Runs [body] with its lines indented by [by]. */
  internal fun <T> nested(by: String, body: () -> T): T {
    val saved = indent
    indent += by
    try {
      return body()
    }
    finally {
      indent = saved
    }
  }

  /** Runs [body] and appends what it shows as one line, after [lead]. */
  internal fun row(lead: String, body: () -> Unit) {
    val saved = row
    val parts = ArrayList<String>()
    row = parts
    try {
      body()
    }
    finally {
      row = saved
    }
    if (lead.isNotEmpty() || parts.isNotEmpty()) append(lead + parts.joinToString(" "))
  }
}
