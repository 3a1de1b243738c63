// Stand-in of the host's fleet.frontend.places package for this module's start and tests.
package fleet.frontend.places

import androidx.compose.ui.graphics.Color
import fleet.common.places.PlaceEntity
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.navigation.common.api.ViewLocation
import fleet.api.FileDescriptor
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.itemCellColors
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.navigationLocation
import noria.HostNoriaContext
import noria.NoriaContext
import noria.model.Propagate
import noria.model.components.TreeState
import noria.state
import noria.ui.components.tree.InnerTree
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeModel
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
 * The tree item of this node, under [key], with the items of the [children] shown as its children and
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
  TreeItem(this, { shown(children).map { it.toTreeItem(itemCellColors, backgroundColor, itemActionsRenderFn) } }, content, key)

/** The nodes that are shown, in their order. */
private fun shown(nodes: Iterable<PlacesTreeNode>): List<PlacesTreeNode> = nodes.filter { it.displayed() }.sorted()

/** A search result: the occurrence at [offset] of [file], shown by its line and column. */
private class Place(private val file: FileDescriptor, private val offset: Long, private val label: String) : PlacesTreeNode {
  override val priority: Long = 0
  override val itemsCount: Int = 1

  override fun toTreeItem(
    itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
    backgroundColor: Color,
    itemActionsRenderFn: NoriaContext.(item: PlaceEntity, path: TreePath, itemOpts: TreeItemOpts) -> Unit,
  ): TreeItem<PlacesTreeNode> = TreeItem(this, content = { _, _ -> UiText(label) })

  override fun navigate(actionContext: ActionContext, tabGroup: TabGroupEntity?, sourceLayoutEntity: LayoutEntity?, preview: Boolean): Boolean {
    navigate(viewLocation(), ShowOpts(focus = !preview))
    return true
  }

  override fun viewLocation(): ViewLocation<*> =
    ViewLocation(fileViewId, FileViewLocation(navigationLocation(file), listOf(NavigationCaretPosition.Offset(offset))))

  override fun displayed(): Boolean = true

  override fun compareTo(other: PlacesTreeNode): Int = if (other is Place) offset.compareTo(other.offset) else 0
}

/** The host's search in one file: a place for each occurrence of [word], as a whole word, in [text], the text of [file]. */
fun findPlaces(file: FileDescriptor, text: String, word: String): List<PlacesTreeNode> =
  Regex("\\b${Regex.escape(word)}\\b").findAll(text).map {
    val lineStart = text.lastIndexOf('\n', it.range.first) + 1
    Place(file, it.range.first.toLong(), "${text.substring(0, lineStart).count { c -> c == '\n' } + 1}:${it.range.first - lineStart + 1}")
  }.toList()

/** Draws the places tree of [nodes], the ones shown in their order; picking a node navigates to it. */
fun showPlaces(nodes: Iterable<PlacesTreeNode>) {
  val context = HostNoriaContext()
  for (node in shown(nodes)) {
    val item = node.toTreeItem({ itemCellColors(it) }, Color(0), { _, _, _ -> })
    context.InnerTree(treeModel(item, TreeViewOptions(), context.state { TreeState() }) { confirmed ->
      confirmed.single().item.navigate(actionContext, null, null, false)
      Propagate.STOP
    })
  }
}
