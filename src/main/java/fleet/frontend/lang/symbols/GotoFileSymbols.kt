package fleet.frontend.lang.symbols

import fleet.common.document.EditorEntity
import fleet.compose.theme.text.TextMatching
import fleet.frontend.lang.SymbolTree
import fleet.kernel.rete.Query
import noria.model.components.TreeState
import noria.model.components.select
import noria.ui.components.tree.TreeItem

/**
 * The item of a symbol, keyed by the symbol's key as in [findLeaf]'s paths. The root item shows no
 * row of its own; every other item shows its symbol and name.
 */
internal fun treeItem(symbol: SymbolTree, isRoot: Boolean): TreeItem<SymbolTree> {
  val children = TreeItemChildrenFunction(symbol.children)
  return if (isRoot) TreeItem(symbol, children, key = symbol.key)
  else TreeItem(symbol, children, TreeItemContent(symbol, symbol.name), symbol.key)
}

/**
 * The tree state of a result: the cursor on the symbol at the caret, if there is one.
 */
fun TreeState(result: GotoFileSymbolsTree.Result): TreeState =
  result.currentLeaf?.let { TreeState().select(it, false) } ?: TreeState()

fun fileSymbolsTreeQuery(editor: EditorEntity): Query<GotoFileSymbolsTree> =
  TODO("symbols view: reactive symbols of the editor's document")

suspend fun findGotoFileSymbols(editor: EditorEntity): GotoFileSymbolsTree =
  TODO("symbols view: symbols of the editor's document")

/**
 * The symbols whose name matches, with their ancestors; null when neither this symbol nor any
 * descendant matches.
 */
fun SymbolTree.filterLeaves(matcher: TextMatching.Matcher): SymbolTree? {
  val matchingChildren = children.mapNotNull { it.filterLeaves(matcher) }
  return if (matchingChildren.isNotEmpty() || matcher.match(name) != null) copy(children = matchingChildren)
  else null
}

class FileSymbolsScrollState
