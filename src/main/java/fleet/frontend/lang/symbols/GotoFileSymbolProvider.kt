/*
 * Offers a "Symbols in File" go-to panel for the editor last used in the action context, shown as
 * a tree that the panel's query filters. The companion factory builds a query for that editor's
 * symbol tree and keeps it observed until the provider is forgotten. `search` wraps each tree the
 * query emits, together with the query text, in a result. `resultContent` turns the result into a
 * hint label or a filtered tree. Confirming one symbol moves the caret to it and closes the
 * dialog, and an extra action opens the symbols view in a tab instead.
 */
package fleet.frontend.lang.symbols

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.ui.Modifier

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.exists

import fleet.common.document.EditorEntity
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.localTextMatching
import fleet.frontend.actions.getLastEditorEntity
import fleet.frontend.editor.navigate
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.localPluginScope
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.gotoPanel.gotoPanelHintLabel
import fleet.frontend.ui.layout.closeDialogAction
import fleet.frontend.lang.SymbolTree
import fleet.kernel.timestamp
import fleet.kernel.rete.OnTokens
import fleet.kernel.rete.Rete
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.observe

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.OptOutFromScopes
import noria.StateCell
import noria.memo
import noria.remember
import noria.state
import noria.model.Propagate
import noria.model.ActionContext
import noria.model.CommonTrigger
import noria.model.Trigger
import noria.model.buildAction
import noria.model.performAction
import noria.model.components.TreeState
import noria.model.components.select
import noria.ui.withModifier
import noria.ui.components.FocusTargetScope
import noria.ui.components.createTextInputData
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.tree.InnerTree
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeModel
import noria.ui.core.TestDataKey
import noria.ui.core.TestDataKeys
import noria.ui.core.boundary
import noria.ui.core.contextActions
import noria.ui.core.testData

class GotoFileSymbolProvider(
  val editor: EditorEntity?,
  private val treeFlow: Flow<GotoFileSymbolsTree>,
) : GotoProvider<GotoFileSymbolsResult> {

  override val reactive: Boolean = true

  /**
   * Always reports CUSTOM, whatever the query text is.
   */
  override fun canExportResults(queryText: String): GotoProvider.ExportType =
    GotoProvider.ExportType.CUSTOM

  /**
   * Ignores options and limit and filters nothing here: every tree emission becomes a new result
   * carrying the same query text, and matching happens later in resultContent.
   */
  override suspend fun search(
    queryText: String,
    options: Map<GotoProviderSearchOption, Boolean>,
    limit: Int,
  ): Flow<GotoFileSymbolsResult> =
    treeFlow.map { GotoFileSymbolsResult(it, queryText) }

  @OptOutFromScopes
  @Composable
  override fun FocusTargetScope.resultContent(
    result: GotoFileSymbolsResult,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {
    boundary {
      // Keyed on the query text, so the speed-search input is rebuilt only when the panel query
      // changes; wrapping it in a constant cell ties the tree's highlighting to that query.
      val speedSearchState = remember(result.queryText) {
        StateCell.Constant(createTextInputData(result.queryText))
      }
      val speedSearchOptions = SpeedSearchOptions.Custom(
        state { true },
        speedSearchState,
        moveCursorStrategy = SpeedSearchOptions.MoveCursorStrategy.BEST_MATCH,
      )

      withModifier(
        Modifier.contextActions(
          buildAction(GotoFileSymbolActionIds.OpenInTab.id, "Open in Tab") {
            shortcut(CommonTrigger.OpenInTab)
            callback {
              performAction(closeDialogAction)
              coroutineScope.launch {
                navigate(fileSymbolsViewTypeId, Unit, ShowOpts(targetWindow = lastFocusedWindow()))
              }
              Propagate.STOP
            }
          },
        )
      ) {
        when (val tree = result.tree) {
          // While loading, nothing is drawn.
          GotoFileSymbolsTree.Loading -> Unit
          is GotoFileSymbolsTree.Error -> gotoPanelHintLabel(tree.description)
          is GotoFileSymbolsTree.Result -> {
            val editor = tree.editor
            val symbolTree = tree.tree
            // Children whose filterLeaves returns null are dropped, so root-level nodes with
            // nothing matching the query disappear; the matcher is cast to TextMatching.Matcher to
            // fit filterLeaves.
            val rootSymbol = memo {
              val matcher = speedSearchOptions.matcherFn(
                localTextMatching.current,
                result.queryText,
              ) as TextMatching.Matcher

              symbolTree.copy(
                children = symbolTree.children.mapNotNull { it.filterLeaves(matcher) }
              )
            }

            // When filtering removes every child, a hint is shown instead of an empty tree.
            if (rootSymbol.children.isEmpty()) {
              gotoPanelHintLabel("No symbols found")
            }
            else {
              val pluginScope = localPluginScope.current
              val item = memo { treeItem(rootSymbol, true) }
              // The first tree state preselects the tree's current leaf when there is one;
              // otherwise nothing is selected.
              val cell = state {
                tree.currentLeaf?.let { TreeState().select(it, false) } ?: TreeState()
              }
              val listItemSpacing = defaultListItemSpacing()
              val options = TreeViewOptions<SymbolTree>(
                speedSearchOptions = speedSearchOptions,
                showRoot = false,
                listItemSpacing = listItemSpacing,
              )
              // Acts only when exactly one item is confirmed. It jumps to the start of the
              // symbol's name if there is one, otherwise to the start of its range. A symbol with
              // nameRange starting at 42 and range at 30 jumps to 42.
              val model = treeModel(item, options, cell) { confirmedSymbols ->
                val symbol = confirmedSymbols.singleOrNull()?.item
                val offset = symbol?.nameRange?.start ?: symbol?.range?.start

                if (offset != null) {
                  // The editor is checked again inside the async change, because it may have been
                  // deleted before the change runs.
                  pluginScope.changeAsync {
                    if (editor.exists()) {
                      editor.navigate(this, offset)
                    }
                  }
                  // The dialog closes right away, without waiting for the async navigation to
                  // finish.
                  performAction(actionContext, closeDialogAction)
                  Propagate.STOP
                }
                else Propagate.CONTINUE
              }
              Box(
                Modifier.testData(GotoFileSymbolsPanelTestKeys.symbolsTreeTestData, model).fillMaxSize(),
                propagateMinConstraints = true,
              ) {
                InnerTree(model)
              }
            }
          }
        }
      }
    }
  }

  companion object : GotoProviderFactory<GotoFileSymbolsResult> {
    override val name: String = "Symbols in File"
    override val plaqueText: String? = null
    override val trigger: Trigger? = CommonTrigger.ShowGotoFileSymbols
    override val NoriaContext.placeholderText: String
      get() = "Search symbols in the current file"
    override val reuseQueryFromOtherProviders: Boolean = true

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoFileSymbolsResult> {
      val editor = actionContext.getLastEditorEntity()
      // With no editor, the provider emits one Error tree, so the panel shows the hint text
      // instead of symbols.
      return if (editor == null) {
        GotoFileSymbolProvider(
          editor = null,
          treeFlow = flowOf(GotoFileSymbolsTree.Error("Open a file to see its symbols")),
        )
      }
      else {
        // Created once per remembered provider, so recomposition reuses the same query.
        val query = remember { fileSymbolsTreeQuery(editor) }
        // Keeps the query subscribed for as long as the provider stays remembered.
        remember {
          // Observes from the current thread-bound database timestamp with a no-op token handler,
          // only to keep results flowing for asValuesFlow. The `!!` throws if the plugin scope's
          // context has no Rete.
          val handle = query.observe(
            localPluginScope.current.coroutineContext[Rete]!!,
            DbContext.threadBound.impl.timestamp,
            null,
            null,
          ) { OnTokens.noop() }
          // Disposes the observation handle only in onForgotten; remembering and abandoning do
          // nothing.
          object : RememberObserver {
            override fun onRemembered() {}

            override fun onForgotten() {
              handle.dispose()
            }

            override fun onAbandoned() {}
          }
        }

        GotoFileSymbolProvider(
          editor = editor,
          treeFlow = query.asValuesFlow()
        )
      }
    }
  }

  /**
   * Test data key under which the panel's tree model is attached to the tree's box for tests.
   */
  object GotoFileSymbolsPanelTestKeys : TestDataKeys("goto.file.symbols") {
    val symbolsTreeTestData: TestDataKey<TreeModel<SymbolTree>> = key("symbolsTree")
  }
}
