// Stand-in of the host's fleet.frontend.ui.gotoPanel package for this module's start and tests.
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.openDialog
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.runNow
import kotlinx.coroutines.flow.Flow
import noria.HostNoriaContext
import noria.NoriaContext
import noria.RenderLog
import noria.StateCell
import noria.model.ActionContext
import noria.model.Trigger
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel

interface GotoProviderSearchOption

/** A source of results for the goto panel: [search] runs for each query and each result is drawn with [resultContent]. */
interface GotoProvider<R> {
  val reactive: Boolean

  fun canExportResults(queryText: String): ExportType

  suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<R>

  @Composable
  fun FocusTargetScope.resultContent(
    result: R,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  )

  enum class ExportType { CUSTOM }
}

/** A kind of goto provider; the panel creates a provider each time it opens. */
interface GotoProviderFactory<R> {
  val name: String
  val plaqueText: String?
  val trigger: Trigger?
  val NoriaContext.placeholderText: String
  val reuseQueryFromOtherProviders: Boolean

  @Composable
  fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<R>
}

/** Shows a hint in the results area. */
@Composable
fun NoriaContext.gotoPanelHintLabel(text: String) {
  RenderLog.append("($text)")
}

private val factories = HashMap<String, GotoProviderFactory<*>>()

/** Registers [factory] as the goto provider [id]; one registered again under the same id replaces the earlier one. */
fun ContributionScope.gotoProvider(id: String, factory: GotoProviderFactory<*>) {
  factories[id] = factory
}

/**
 * Opens the goto panel as a dialog on the providers registered as [providerIds], with [query] typed:
 * each shows its name and the query (or its placeholder), then its results for the query.
 */
fun performGotoPanelAction(providerIds: List<String>, pluginScope: PluginScope, actionContext: ActionContext, query: String = "") {
  localPluginScope.current = pluginScope
  val context = HostNoriaContext()
  openDialog(context)
  for (id in providerIds) factories[id]?.let { context.show(it, actionContext, query) } ?: context.gotoPanelHintLabel("No provider $id")
}

private fun <R> HostNoriaContext.show(factory: GotoProviderFactory<R>, actionContext: ActionContext, query: String) = with(factory) {
  RenderLog.append("$name: ${query.ifEmpty { "($placeholderText)" }}")
  val provider = createProvider(actionContext)
  RenderLog.nested("  ") {
    runNow { provider.search(query, emptyMap(), 100).collect { with(provider) { resultContent(it, emptyMap()) { _, _ -> } } } }
  }
}
