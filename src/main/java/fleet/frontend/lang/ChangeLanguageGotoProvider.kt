/*
 * Offers a goto-panel list of the languages that have a registered ParserEntity, filtered by the
 * panel's text matcher and sorted by language id. Each result is drawn as a one-item tree.
 * Confirming that item sets the language and its parser's syntax component on the last editor's
 * document, then closes the dialog. The companion factory builds the provider from the action
 * context's last editor, which may be null.
 */
package fleet.frontend.lang

import androidx.compose.runtime.Composable

import fleet.ast.SyntaxDocumentComponent
import fleet.common.document.EditorEntity
import fleet.compose.theme.components.UiText
import fleet.compose.theme.text.localTextMatching
import fleet.frontend.actions.getLastEditorEntity
import fleet.frontend.language.LanguageIdDocumentMetaKey
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.layout.closeDialogAction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

import noria.NoriaContext
import noria.StateCell
import noria.model.ActionContext
import noria.model.Propagate
import noria.model.Trigger
import noria.model.components.TreeState
import noria.model.performAction
import noria.state
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel
import noria.ui.components.tree.InnerTree
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeModel

/**
 * The languages the module knows by their [ParserEntity], by name, filtered by the query; confirming
 * one sets it, and the syntax of its parser, on the document of [editor].
 */
class ChangeLanguageGotoProvider(private val editor: EditorEntity?) : GotoProvider<ParserEntity> {
  override val reactive: Boolean = false

  override fun canExportResults(queryText: String): GotoProvider.ExportType = GotoProvider.ExportType.CUSTOM

  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<ParserEntity> {
    val matcher = localTextMatching.current.matcher(queryText)
    // A language is dropped when the matcher gives no match for its id. The remaining languages
    // are sorted before the limit applies.
    val languages = ParserEntity.all().filter { matcher.match(it.languageId.id) != null }.sortedBy { it.languageId.id }
    // The whole list is emitted at once, cut to the limit after sorting.
    return flowOf(*languages.take(limit).toTypedArray())
  }

  @Composable
  override fun FocusTargetScope.resultContent(
    result: ParserEntity,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {
    val item = TreeItem(result, content = { _, _ -> UiText(result.languageId.id) })
    // When the tree item is confirmed, this lambda runs and changes the language and syntax of the
    // document.
    InnerTree(treeModel(item, TreeViewOptions(), state { TreeState() }) {
      // Without an editor or a document model, the lambda only closes the dialog.
      editor?.document?.model?.let { document ->
        document.meta[LanguageIdDocumentMetaKey] = result.languageId
        // ASTContainer reads this component on every access, so the document's existing syntax
        // entity parses with the new parser from then on.
        document.components[SyntaxDocumentComponent] = SyntaxDocumentComponent(result.parser)
      }
      performAction(actionContext, closeDialogAction)
      // Returning STOP keeps the event from propagating any further.
      Propagate.STOP
    })
  }

  companion object : GotoProviderFactory<ParserEntity> {
    override val name: String = "Change Language"
    override val plaqueText: String? = null
    override val trigger: Trigger? = null
    override val NoriaContext.placeholderText: String
      get() = "Select a language"
    override val reuseQueryFromOtherProviders: Boolean = false

    /**
     * The last editor entity comes from the action context and may be null.
     */
    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<ParserEntity> =
      ChangeLanguageGotoProvider(actionContext.getLastEditorEntity())
  }
}
