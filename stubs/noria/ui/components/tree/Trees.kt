// Stand-in of the host's noria.ui.components.tree package for this module's start and tests.
package noria.ui.components.tree

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.attach
import androidx.compose.ui.unit.Dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.localTextMatching
import noria.ClosureContext
import noria.NoriaContext
import noria.RenderLog
import noria.StateCell
import noria.host
import noria.model.ActionContext
import noria.model.Propagate
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.ui.components.list.SpeedSearchOptions

/**
 * A tree node: its [item], its children (built when asked for) and the renderer of its row. Its
 * [key] is its step in a [TreePath].
 */
class TreeItem<T>(
  val item: T,
  val children: (ClosureContext) -> List<TreeItem<T>> = { emptyList() },
  val content: NoriaContext.(TreePath, TreeItemOpts) -> Unit = { _, _ -> },
  val key: Any = item as Any,
) {
  /** The children, built now. */
  fun childItems(): List<TreeItem<T>> = children(HostClosureContext)
}

private object HostClosureContext : ClosureContext

/** How a row is drawn: under the cursor or not, and the speed-search matcher to highlight with. */
interface TreeItemOpts {
  val isCursor: Boolean
  val matcher: TextMatching.Matcher?
}

/**
 * The display options of a tree. [options] and [itemSpacing] are other names of [speedSearchOptions]
 * and [listItemSpacing].
 */
class TreeViewOptions<T>(
  speedSearchOptions: SpeedSearchOptions? = null,
  val showRoot: Boolean = true,
  listItemSpacing: Dp? = null,
  options: SpeedSearchOptions? = speedSearchOptions,
  itemSpacing: Dp? = listItemSpacing,
) {
  val speedSearchOptions: SpeedSearchOptions? = options
  val listItemSpacing: Dp? = itemSpacing
}

/** The receiver of a tree's confirm handler. */
interface TreeConfirmScope {
  val actionContext: ActionContext
}

/** A tree over [root]: all nodes are expanded; [state] holds the cursor. */
interface TreeModel<T> {
  val root: TreeItem<T>
  val options: TreeViewOptions<T>
  val state: StateCell<TreeState>
}

/** [confirm] is what picking an item does. */
private class HostTreeModel<T>(
  override val root: TreeItem<T>,
  override val options: TreeViewOptions<T>,
  override val state: StateCell<TreeState>,
  val confirm: (TreeItem<T>, ActionContext) -> Propagate,
) : TreeModel<T>

/** A tree over [root]; picking an item confirms it with [onConfirm]. */
fun <T> treeModel(
  root: TreeItem<T>,
  options: TreeViewOptions<T>,
  state: StateCell<TreeState>,
  onConfirm: TreeConfirmScope.(confirmed: List<TreeItem<T>>) -> Propagate,
): TreeModel<T> = HostTreeModel(root, options, state) { item, context ->
  object : TreeConfirmScope {
    override val actionContext = context
  }.onConfirm(listOf(item))
}

/** A tree over [root]; picking an item opens it with [onOpen]; this host does not select items, so [onSelect] is not called. */
fun <T> treeModel(
  root: TreeItem<T>,
  options: TreeViewOptions<T>,
  state: StateCell<TreeState>,
  resolvePath: (TreePath) -> TreePath?,
  onSelect: (T) -> Propagate,
  onOpen: (T) -> Propagate,
): TreeModel<T> = HostTreeModel(root, options, state) { item, _ -> onOpen(item.item) }

private class HostTreeItemOpts(override val isCursor: Boolean, override val matcher: TextMatching.Matcher?) : TreeItemOpts

/** The speed-search matcher of [options], when speed search is on. */
private fun speedSearchMatcher(options: SpeedSearchOptions?): TextMatching.Matcher? =
  if (options is SpeedSearchOptions.Custom && options.enabled.read())
    options.matcherFn(localTextMatching.current, options.textInput.read().text)
  else null

/** Draws every node of [model] (all are expanded), each level indented by two spaces; the rows drawn can be picked. */
@Composable
fun <T> NoriaContext.InnerTree(model: TreeModel<T>) {
  val cursor = model.state.read().cursor
  val matcher = speedSearchMatcher(model.options.speedSearchOptions)
  fun draw(item: TreeItem<T>, parent: TreePath?, shown: Boolean) {
    val path = TreePath(item.key, parent)
    if (shown) RenderLog.pickable({ (model as HostTreeModel<T>).confirm(item, it) }) { item.content(this, path, HostTreeItemOpts(path == cursor, matcher)) }
    val children = item.childItems()
    if (shown) RenderLog.nested("  ") { children.forEach { draw(it, path, true) } }
    else children.forEach { draw(it, path, true) }
  }
  draw(model.root, null, model.options.showRoot)
}

/** Draws [model] with [modifier]; the whole tree is shown, so [scrollState] stays as it is. */
@Composable
fun <T> NoriaContext.treeView(model: TreeModel<T>, scrollState: MutableState<*>, modifier: Modifier) {
  modifier.attach()
  InnerTree(model)
}

/** Draws one row, `> ` marking the cursor's: [content] gets the colors [colors] picks for it. */
@Composable
fun NoriaContext.TreeItemDecoration(
  path: TreePath,
  opts: TreeItemOpts,
  colors: NoriaContext.(ItemOpts) -> ItemCellColors,
  modifier: Modifier,
  content: RowScope.(TreePath, TreeItemOpts, ItemCellColors) -> Unit,
) {
  val cellColors = colors(ItemOpts(selected = opts.isCursor))
  modifier.attach()
  RenderLog.row(if (opts.isCursor) "> " else "") { host().content(path, opts, cellColors) }
}

fun NoriaContext.defaultTreeItemDecorationModifier(): Modifier = Modifier
