/*
 * Registers a goto provider and a "symbols-tree" view type that shows the symbol tree of whichever
 * editor is currently relevant. The renderer picks an editor, loads its symbols in a background
 * effect into a state that starts as Loading, and then shows an error placeholder, a delayed
 * spinner, a "No symbols found" message or a tree. While the tree lacks focus, caret moves select
 * the matching node through findLeaf. Activating a node calls navigateToItem, which moves the
 * editor caret inside an async change. findLeaf walks ranges down to the deepest node holding the
 * offset, and in gaps between siblings it falls back to the following sibling.
 */
package fleet.frontend.lang.symbols

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.common.document.EditorEntity
import fleet.compose.foundation.LaunchedBackgroundEffect
import fleet.compose.foundation.placeholderFocusTarget
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.components.Delayed
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.layout
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.navigate
import fleet.frontend.editor.ownerViewEntity
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.SymbolTree
import fleet.frontend.lang.SymbolTreeNodeKey
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.layout.lastShownView
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewNavigationPolicy
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.db.durableMutableState
import fleet.frontend.ui.gotoPanel.gotoProvider
import fleet.frontend.ui.layout.defaultTabPlaceholder
import fleet.frontend.ui.navigation.errorViewView
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewTypeId
import kotlinx.serialization.builtins.serializer
import noria.NoriaContext
import noria.memo
import noria.state
import noria.model.Propagate
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.model.components.select
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeView

/**
 * The view carries no state of its own, which is why it is registered with Unit.serializer().
 */
val fileSymbolsViewTypeId: ViewTypeId<Unit> = ViewTypeId("symbols-tree")

fun ContributionScope.registerGotoFileSymbolView() {
  // Captured here so the tree's navigation callbacks can later run changeAsync on the plugin
  // scope.
  val pluginScope = contributorScope
  gotoProvider("fileSymbols", GotoFileSymbolProvider)
  viewType(fileSymbolsViewTypeId, Unit.serializer()) {
    displayName = "Symbols"
    icon = IconKeys.symbols
    defaultPosition = ToolPosition.LeftPanelBottom
    navigationPolicy = ViewNavigationPolicy.NAVIGATE_IT_EXISTING_TAB_IN_ANY_TAB_GROUPS
    defaultLocation { ToolPosition.LeftPanelBottom }
    Open {
      View { viewHandle ->
        Renderer { _ ->
          // focused editor of the last focused file view, otherwise the editor of the last shown file view
          val editor = lastFocusedView(fileViewId)?.editorLayouts()?.firstOrNull()?.takeIfExists()?.editor?.takeIf { it.focused }
                       ?: lastShownView(fileViewId)?.editorLayouts()?.firstOrNull()?.takeIfExists()?.editor

          // Keyed on editor, so switching editors drops the old symbols and shows Loading until
          // the new result arrives.
          val result = remember(editor) { mutableStateOf<GotoFileSymbolsTree>(GotoFileSymbolsTree.Loading) }

          // Restarts whenever editor changes; a missing or deleted editor resets to Loading
          // instead of calling findGotoFileSymbols.
          LaunchedBackgroundEffect(editor) {
            val existingEditor = editor?.takeIf { it.exists() }
            result.value = if (existingEditor == null) GotoFileSymbolsTree.Loading
                           else findGotoFileSymbols(existingEditor)
          }

          val treeFocusRequester = remember { FocusRequester() }

          // Stored per view entity under this key, so the scroll position is kept across renders
          // of this view.
          val scrollState = durableMutableState(viewHandle.get(), "symbolsViewScroll") { FileSymbolsScrollState() }
          when (val symbolsTree = result.value) {
            is GotoFileSymbolsTree.Error -> {
              emptySymbolsView(IconKeys.symbols, symbolsTree.description)
            }
            is GotoFileSymbolsTree.Result -> {
              // Keyed on editor, so a different editor gets a tree state seeded from its own
              // symbols.
              val treeState = state(editor) { TreeState(symbolsTree) }
              val tree = symbolsTree.tree
              if (tree.children.isNotEmpty()) {
                val rootItem = memo { treeItem(tree, true) }
                // Keys are mapped back to paths by running findLeaf with the key's offset; the two
                // navigation callbacks differ only in the focus flag, and the second one reveals
                // the editor's tab first.
                val treeModel = noria.ui.components.tree.treeModel(
                  rootItem,
                  TreeViewOptions(options = SpeedSearchOptions.Default(false),
                                  itemSpacing = defaultListItemSpacing()),
                  treeState,
                  { tree.findLeaf((it.key as? SymbolTreeNodeKey)?.offset) },
                  { item -> navigateToItem(editor, pluginScope, item, false) },
                  { item -> navigateToItem(editor, pluginScope, item, true) }
                )

                // caret changes are mirrored into the tree only while the tree itself isn't focused
                var focusState by remember { mutableStateOf<FocusState?>(null) }

                // Null when there is no editor, it was deleted or it isn't focused; findLeaf then
                // returns null and nothing gets selected.
                val offset = editor?.let {
                  it.takeIf { it.exists() && it.focused }?.multiCaret?.primaryCaret?.offset
                }

                // While the tree has focus the effect isn't composed, so caret updates can't
                // override the user's own moves in the tree.
                if (focusState?.hasFocus != true) {
                  // select the symbol under the caret
                  LaunchedBackgroundEffect(offset, symbolsTree.tree) {
                    // Reruns whenever the caret offset or the symbol tree changes.
                    selectCurrentAstNode(symbolsTree, offset, editor, treeModel)
                  }
                }

                treeView(
                  treeModel,
                  scrollState,
                  modifier = Modifier.focusRequester(treeFocusRequester)
                    .onFocusChanged {
                      focusState = it
                    })
              }
              else {
                errorViewView(message = "No symbols found", textColor = theme[ThemeKeys.textTertiary])
              }
            }
            GotoFileSymbolsTree.Loading -> {
              Box(Modifier.placeholderFocusTarget {
                // Forwards focus that lands on the placeholder to the tree, but only once a Result
                // is available.
                if (result.value is GotoFileSymbolsTree.Result) treeFocusRequester.requestFocus()
              }, propagateMinConstraints = true) {
                Delayed {
                  Box(contentAlignment = Alignment.Center) {
                    ProgressSpinner()
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}

@Composable
private fun NoriaContext.emptySymbolsView(iconKey: ThemeKey<String>, errorMessage: String) {
  defaultTabPlaceholder(iconKey, "Symbols", errorMessage)
}

/**
 * Reads the caret again when it runs and skips selection if the caret has moved since the effect
 * started, so a stale offset never selects. The state is replaced only when the cursor differs,
 * which avoids redundant updates.
 */
private fun selectCurrentAstNode(result: GotoFileSymbolsTree.Result, offset: Long?, editor: EditorEntity?, treeModel: TreeModel<SymbolTree>) {
  result.tree.findLeaf(offset)?.let { treePath ->
    val caretOffset = editor?.let { it.takeIf { e -> e.exists() && e.focused }?.multiCaret?.primaryCaret?.offset }
    if (offset == caretOffset)
      treeModel.state.update { if (it.cursor != treePath) it.select(treePath) else it }
  }
}

private fun navigateToItem(editor: EditorEntity?, pluginScope: PluginScope, item: SymbolTree?, focus: Boolean): Propagate {
  // The name start is preferred over the range start. For example, with range 10..50 and name
  // 17..20 the caret goes to 17 and 17..20 is selected; without a name range both ends are 10.
  val startOffset = item?.let { it.nameRange?.start ?: it.range?.start }
  // CONTINUE lets the event pass on when there is nothing to navigate to; STOP is returned right
  // away, before the async change runs.
  return if (editor == null || startOffset == null) Propagate.CONTINUE
  else {
    pluginScope.changeAsync {
      // The editor may have been deleted by the time the async change executes.
      if (editor.exists()) {
        if (focus) {
          // reveal the tab holding the editor before moving the caret
          editor.layout?.ownerViewEntity()?.let { tab ->
            tab.window()?.let { windowEntity ->
              show(tab, ShowOpts(window = windowEntity))
            }
          }
        }

        editor.navigate(this, startOffset, item?.nameRange?.end ?: startOffset)
      }
    }
    Propagate.STOP
  }
}

/**
 * find deepest unique(or first in chain) TreePath which ranges include the given offset
 */
fun SymbolTree.findLeaf(offset: Long?, parentTreePath: TreePath? = null): TreePath? {
  val treePath = TreePath(key, parentTreePath)
  return when {
    // A null offset never matches, so callers get no selection.
    offset == null -> null

    // A node without a range is transparent: only a match among its children counts.
    range == null ->
      // node without ranges, just keep looking inside children but discard result if there is none
      findLeaf(offset, treePath, children)

    // If no child matches, this node itself is the deepest match.
    range.contains(offset) ->
      // check if it is possible to find deeper match, if not then we are at it
      findLeaf(offset, treePath, children) ?: treePath

    else -> null
  }
}

/**
 * Tries the siblings in order and returns the first match. For the gap rule, take previous 0..10,
 * current 15..30 and offset 12: since 10 <= 12 < 15, the path to current is returned. An offset
 * before the first sibling or after the last one yields null.
 */
private fun findLeaf(offset: Long, parentTreePath: TreePath?, symbols: List<SymbolTree>): TreePath? {
  var previous: SymbolTree? = null
  symbols.forEach { symbol ->
    symbol.findLeaf(offset, parentTreePath)?.let { return it }
    previous?.let { previousSymbol ->
      previousSymbol.range?.let { previousRange ->
        symbol.range?.let { currentRange ->
          if (offset < currentRange.start && previousRange.end <= offset) {
            // we are in empty space between elements, suggest new selection to be following element
            return TreePath(symbol.key, parentTreePath)
          }
        }

      }
    }
    // This is updated even for range-less symbols, so the gap check that follows is skipped until
    // two ranged siblings are adjacent.
    previous = symbol
  }
  return null
}
