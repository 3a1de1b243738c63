// Stand-in of the host's fleet.compose.theme.components package for this module's start and tests.
package fleet.compose.theme.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.TextStyle
import noria.NoriaContext
import noria.RenderLog

/** The palette icons are drawn with. */
enum class IconPalette { Default, Selected }

/** The visual state of a row that its colours depend on. */
class ItemOpts(val selected: Boolean)

/** The text colour and icon palette of one row. */
class ItemCellColors(val text: Color, val palette: IconPalette)

/** The default colours of a row: light on the selection, dark elsewhere. */
fun NoriaContext.itemCellColors(opts: ItemOpts): ItemCellColors =
  if (opts.selected) ItemCellColors(Color(0xFFFFFFFF), IconPalette.Selected)
  else ItemCellColors(Color(0xFF000000), IconPalette.Default)

/** Shows [content] after a short delay; at once in this host. */
@Composable
fun NoriaContext.Delayed(content: () -> Unit) {
  content()
}

/** Shows the icon of [icon] (or [iconKey], its other name) as `[name]`; [color] is the other name of [palette]. */
@Composable
fun NoriaContext.Icon(icon: ThemeKey<String>? = null, palette: IconPalette? = null, iconKey: ThemeKey<String>? = null, color: IconPalette? = null) {
  val key = icon ?: iconKey ?: return
  RenderLog.append("[${key.id}]")
}

@Composable
fun NoriaContext.UiText(text: CharSequence, color: Color? = null, style: ThemeKey<TextStyle>? = null, paragraphStyle: NoriaParagraphStyle? = null) {
  RenderLog.append(text.toString())
}

/** A text with the ranges a matcher matched, drawn in [color]; as a string it is the plain text. */
class MatchedText(private val text: String, val matched: List<IntRange>, val color: Color) : CharSequence by text {
  override fun toString(): String = text
}

/** [text] with the ranges that [matcher] matches highlighted in [color]. */
fun buildStringWithMatcher(text: String, matcher: TextMatching.Matcher?, color: Color): CharSequence =
  MatchedText(text, matcher?.match(text) ?: emptyList(), color)
