// Stand-in of the host's fleet.frontend.places package for this module's start and tests.
package fleet.frontend.places

import androidx.compose.ui.graphics.Color
import fleet.common.places.PlaceEntity
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.navigation.common.api.ViewLocation
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

/** A node of the places tree. */
interface PlacesTreeNode : Comparable<PlacesTreeNode> {
  val priority: Long
  val itemsCount: Int

  fun toTreeItem(
    itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
    backgroundColor: Color,
    itemActionsRenderFn: NoriaContext.(item: PlaceEntity, path: TreePath, itemOpts: TreeItemOpts) -> Unit,
  ): TreeItem<PlacesTreeNode>

  /** Navigates to the node; true when it handled the navigation. */
  fun navigate(actionContext: ActionContext, tabGroup: TabGroupEntity?, sourceLayoutEntity: LayoutEntity?, preview: Boolean): Boolean

  fun viewLocation(): ViewLocation<*>

  fun displayed(): Boolean
}

/**
 * The tree item of this node, under [key], with the items of [children] as its children and
 * [content] as its row; [text] is what speed search matches it by.
 */
fun PlacesTreeNode.toTreeItem(
  key: String,
  children: Iterable<PlacesTreeNode>,
  text: String,
  itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
  backgroundColor: Color,
  itemActionsRenderFn: NoriaContext.(PlaceEntity, TreePath, TreeItemOpts) -> Unit,
  content: NoriaContext.(TreePath, TreeItemOpts) -> Unit,
): TreeItem<PlacesTreeNode> =
  TreeItem(this, { children.map { it.toTreeItem(itemCellColors, backgroundColor, itemActionsRenderFn) } }, content, key)
