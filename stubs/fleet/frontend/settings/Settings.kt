// Stand-in of the host's fleet.frontend.settings package for this module's start and tests.
package fleet.frontend.settings

import fleet.frontend.editor.editorconfig.HostSettings

/** A frontend setting: its name in the host settings and its value when unset (Boolean, Int or String). */
class FrontendSettingsKey<T : Any>(val key: String, val default: T)

/** The current value of [key]: the value set under its name, else its default. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> queryFrontendSettings(key: FrontendSettingsKey<T>): T {
  val raw = HostSettings.get(key.key) ?: return key.default
  val value: Any? = when (key.default) {
    is Boolean -> raw.toBooleanStrictOrNull()
    is Int -> raw.toIntOrNull()
    else -> raw
  }
  return value as T? ?: key.default
}
