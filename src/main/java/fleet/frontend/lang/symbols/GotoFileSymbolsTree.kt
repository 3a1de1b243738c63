package fleet.frontend.lang.symbols

import fleet.common.document.EditorEntity
import fleet.frontend.lang.SymbolTree
import noria.model.components.TreePath

/**
 * The state of an editor's symbols: still loading, failed with a description, or the tree with the
 * path of the symbol at the caret.
 */
sealed class GotoFileSymbolsTree {
  object Loading : GotoFileSymbolsTree()

  class Error(val description: String) : GotoFileSymbolsTree()

  class Result(val tree: SymbolTree, val editor: EditorEntity, val currentLeaf: TreePath?) : GotoFileSymbolsTree()
}

data class GotoFileSymbolsResult(val tree: GotoFileSymbolsTree, val queryText: String)

enum class GotoFileSymbolActionIds(val id: String) {
  OpenInTab("goto.file.symbols.open.in.tab"),
}
