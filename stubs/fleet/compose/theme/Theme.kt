// Stand-in of the host's fleet.compose.theme package for this module's start and tests.
package fleet.compose.theme

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.keys.ThemeKeys
import noria.NoriaContext

/** A typed key of the theme; an icon key's [id] is the icon's name. */
data class ThemeKey<T>(val id: String) {
  override fun toString(): String = id
}

interface Theme {
  operator fun <T> get(key: ThemeKey<T>): T
}

/** The one theme of this host. */
private object HostTheme : Theme {
  private val values: Map<ThemeKey<*>, Any> = mapOf(
    ThemeKeys.textTertiary to Color(0xFF8C8C8C),
  )

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(key: ThemeKey<T>): T = values[key] as T? ?: throw NoSuchElementException("the theme has no $key")
}

val NoriaContext.theme: Theme get() = HostTheme
