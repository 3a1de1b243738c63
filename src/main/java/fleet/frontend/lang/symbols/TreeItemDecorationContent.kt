/*
 * Draws a symbol row's body: an optional icon, then the name highlighted by the matcher, then a
 * trailing gap. With a presentation string, the name is located in it and the surrounding text is
 * shown plain; otherwise only the name appears.
 */
package fleet.frontend.lang.symbols

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.lang.SymbolTree
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.hoverScrollBarThickness
import noria.ui.components.tree.TreeItemOpts

internal class TreeItemDecorationContent(private val symbol: SymbolTree, private val displayName: String, private val opts: TreeItemOpts) : Function4<RowScope, TreePath, TreeItemOpts, ItemCellColors, Unit> {
  override fun invoke(scope: RowScope, path: TreePath, itemOpts: TreeItemOpts, colors: ItemCellColors) {
    // The row scope is cast so that Noria components can be called; a scope that isn't a
    // NoriaContext throws ClassCastException.
    with(scope as NoriaContext) {
      symbol.iconKey?.let {
        Icon(iconKey = it, color = colors.palette)
        Spacer(Modifier.width(4.dp))
      }

      symbol.presentation?.let { presentation ->
        // The display name is highlighted by the matcher; the text around it in the presentation is shown plain.
        val substrings = presentation.split(displayName, limit = 2)
        val first = substrings[0]
        val second = substrings.getOrNull(1)
        // A blank prefix, for example only spaces, is skipped rather than drawn.
        if (first.isNotBlank()) UiText(first)
        UiText(
          text = buildStringWithMatcher(displayName, opts.matcher, color = colors.text),
          style = TextStyleKeys.defaultMultiline,
          paragraphStyle = NoriaParagraphStyle.multiline
        )
        if (second != null && second.isNotBlank()) UiText(text = second)
      } ?: run {
        UiText(
          text = buildStringWithMatcher(displayName, opts.matcher, color = colors.text),
          style = TextStyleKeys.defaultMultiline,
          paragraphStyle = NoriaParagraphStyle.multiline
        )
      }

      // Reserves the hover scroll bar's thickness at the row's end.
      Spacer(
        Modifier
          .width(hoverScrollBarThickness())
      )
    }
  }
}
