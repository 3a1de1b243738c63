package fleet.frontend.lang.symbols

import fleet.ast.NodeAspectMap
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.common.document.EditorEntity
import fleet.compose.theme.text.TextMatching
import fleet.frontend.editor.multiCaret
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.SymbolTree
import fleet.frontend.lang.SymbolTreeNodeKey
import fleet.frontend.lang.getAspectMap
import fleet.frontend.lang.idRange
import fleet.frontend.lang.syntax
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
  Query { fileSymbols(editor) }

suspend fun findGotoFileSymbols(editor: EditorEntity): GotoFileSymbolsTree =
  fileSymbols(editor)

/**
 * The symbols of the editor's document under a root without a row, with the path of the symbol at
 * the primary caret; an error when the document has no syntax.
 */
private fun fileSymbols(editor: EditorEntity): GotoFileSymbolsTree {
  val root = editor.document.syntax?.actualAstIfReady?.root()
             ?: return GotoFileSymbolsTree.Error("The file has no syntax to find symbols in")
  val tree = SymbolTree(SymbolTreeNodeKey(root.startOffset), "", null, null, null, null,
                        symbols(root, getAspectMap(PresentableNodeAspect.Id, PresentableNodeAspect::class)))
  return GotoFileSymbolsTree.Result(tree, editor, tree.findLeaf(editor.multiCaret.primaryCaret.offset))
}

/**
 * A symbol for each descendant of [node] whose PresentableNodeAspect names it, nested as in the tree.
 */
private fun symbols(node: SyntaxNode, aspects: NodeAspectMap<PresentableNodeAspect>): List<SymbolTree> =
  node.children().flatMap { child ->
    val aspect = child.type as? PresentableNodeAspect ?: aspects[child.type]
    val name = aspect?.name(child) ?: return@flatMap symbols(child, aspects)
    listOf(SymbolTree(SymbolTreeNodeKey(child.startOffset), name, aspect.presentation(child), aspect.icon(child),
                      child.textRange, aspect.idRange(child), symbols(child, aspects)))
  }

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
