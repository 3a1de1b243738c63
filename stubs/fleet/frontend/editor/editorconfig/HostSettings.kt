// Stand-in of the host's fleet.frontend.editor.editorconfig package for this module's start and tests.
package fleet.frontend.editor.editorconfig

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Q
import java.util.WeakHashMap

/**
 * The host's settings as raw strings by name: editorconfig values (indent_style, indent_size, continuation_indent_size,
 * tab_width, ...), typing settings and frontend settings. They belong to the thread-bound db, so a new kernel starts
 * from the defaults.
 */
object HostSettings {
  private val defaults = mapOf(
    "indent_style" to "space",
    "indent_size" to "4",
    "continuation_indent_size" to "8",
    "tab_width" to "4",
  )
  private val perKernel = WeakHashMap<Q, HashMap<String, String>>()
  private val unbound = HashMap<String, String>()

  private val values: HashMap<String, String>
    get() = if (DbContext.isBound()) perKernel.getOrPut(DbContext.threadBound.impl.original) { HashMap() } else unbound

  fun set(key: String, value: String) {
    values[key] = value
  }

  /** The value set under [key], else its default, else null. */
  fun get(key: String): String? = values[key] ?: defaults[key]
}
