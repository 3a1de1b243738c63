/*
 * Maps each displayable child symbol to a tree item built with `false`, and ignores the closure
 * context it receives.
 */
package fleet.frontend.lang.symbols

import fleet.frontend.lang.SymbolTree
import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class TreeItemChildrenFunction(private val displayableChildren: List<SymbolTree>) : (ClosureContext) -> List<TreeItem<SymbolTree>> {
  override fun invoke(ignore: ClosureContext): List<TreeItem<SymbolTree>> {
    return displayableChildren.map { treeItem(it, false) }
  }
}
