// Stand-in of the host's fleet.compose.theme.keys package for this module's start and tests.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.text.TextStyle

object TextStyleKeys {
  val defaultMultiline: ThemeKey<TextStyle> = ThemeKey("text.defaultMultiline")
}

object ThemeKeys {
  val textTertiary: ThemeKey<Color> = ThemeKey("text.tertiary")
}
