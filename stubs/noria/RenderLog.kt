// Stand-in of the host's noria package for this module's start and tests.
package noria

import noria.model.ActionContext

/**
 * What the plain UI of this host has shown, one line per text, icon or label, in drawing order.
 * Nested content (tree levels, view bodies) is indented by two spaces per level, and the parts of one
 * row (icon, texts) are joined by spaces into a single line.
 */
object RenderLog {
  private val log = ArrayList<String>()
  private var indent = ""
  private var row: MutableList<String>? = null
  private val picks = ArrayList<Pair<String, (ActionContext) -> Unit>>()

  val lines: List<String> get() = log.toList()

  fun append(line: String) {
    val parts = row
    if (parts != null) parts.add(line)
    else log.add(indent + line)
  }

  fun clear() {
    log.clear()
    picks.clear()
  }

  /** Runs [body], which draws a row; picking the row's text then runs [onPick]. */
  internal fun pickable(onPick: (ActionContext) -> Unit, body: () -> Unit) {
    val at = log.size
    body()
    log.getOrNull(at)?.let { picks.add(it.trim().removePrefix("> ").substringAfter("] ") to onPick) }
  }

  /** Picks the first row shown whose text (after its cursor mark and icon) starts with [text]; false when none does. */
  fun pick(text: String, actionContext: ActionContext): Boolean =
    picks.firstOrNull { it.first.startsWith(text) }?.second?.invoke(actionContext) != null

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
