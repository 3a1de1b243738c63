/*
 * Renders one symbol tree row by wrapping a TreeItemDecoration around the given path and options.
 * It uses the shared color function and the default modifier, and hands the row body to
 * TreeItemDecorationContent.
 */
package fleet.frontend.lang.symbols

import fleet.frontend.lang.SymbolTree
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemDecorationModifier

internal class TreeItemContent(private val symbol: SymbolTree, private val displayName: String) : Function3<NoriaContext, TreePath, TreeItemOpts, Unit> {
  override fun invoke(context: NoriaContext, treePath: TreePath, opts: TreeItemOpts) {
    with(context) {
      // The options go to the decoration and are also captured by the content, whose matcher
      // highlights the name.
      TreeItemDecoration(
        path = treePath,
        opts = opts,
        colors = TreeItemColorsFunction,
        modifier = defaultTreeItemDecorationModifier(),
        content = TreeItemDecorationContent(symbol, displayName, opts)
      )
    }
  }
}
