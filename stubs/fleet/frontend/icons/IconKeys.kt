// Stand-in of the host's fleet.frontend.icons package for this module's start and tests.
package fleet.frontend.icons

import fleet.compose.theme.ThemeKey

object IconKeys {
  val symbols: ThemeKey<String> = ThemeKey("symbols")
  val error: ThemeKey<String> = ThemeKey("error")
}
