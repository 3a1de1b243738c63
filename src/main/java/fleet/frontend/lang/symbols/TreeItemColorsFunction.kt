/*
 * Colors a tree row's item cell by asking the Noria context for the cell colors that match the
 * given options.
 */
package fleet.frontend.lang.symbols

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors
import noria.NoriaContext

internal val TreeItemColorsFunction: Function2<NoriaContext, ItemOpts, ItemCellColors> = { context: NoriaContext, opts: ItemOpts -> context.itemCellColors(opts) }
