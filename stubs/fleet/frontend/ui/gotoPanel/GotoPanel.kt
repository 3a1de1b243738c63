// Stand-in of the host's fleet.frontend.ui.gotoPanel package for this module's start and tests.
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.openDialog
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

private val gotoProviders = LinkedHashMap<String, GotoProviderFactory<*>>()

/** Registers [factory] as the goto provider [id]; a provider registered again under the same id replaces the earlier one. */
fun registerGotoProvider(id: String, factory: GotoProviderFactory<*>) {
  gotoProviders[id] = factory
}

/** Shows a hint in the results area. */
@Composable
fun NoriaContext.gotoPanelHintLabel(text: String) {
  RenderLog.append("($text)")
}

private const val resultLimit = 1000

/**
 * Draws the panel of [factory] for [queryText]: a title line `name: query` (the placeholder when
 * the query is empty), then the last result its search emits, indented.
 */
private fun <R> HostNoriaContext.drawProvider(factory: GotoProviderFactory<R>, actionContext: ActionContext, queryText: String) {
  with(factory) {
    RenderLog.append("$name: ${queryText.ifEmpty { placeholderText }}")
    val provider = createProvider(actionContext)
    val results = ArrayList<R>()
    runNow { provider.search(queryText, emptyMap(), resultLimit).collect { results.add(it) } }
    if (results.isEmpty()) return
    RenderLog.nested("  ") {
      with(provider) { resultContent(results.last(), emptyMap()) { _, _ -> } }
    }
  }
}

/**
 * Opens the goto panel as a dialog with the providers registered under [providerIds] (an id with
 * no provider shows a hint), searching [queryText].
 */
fun performGotoPanelAction(providerIds: List<String>, pluginScope: PluginScope, actionContext: ActionContext, queryText: String = "") {
  localPluginScope.current = pluginScope
  val context = HostNoriaContext()
  openDialog(context)
  for (id in providerIds) {
    val factory = gotoProviders[id]
    if (factory == null) with(context) { gotoPanelHintLabel("No provider $id") }
    else context.drawProvider(factory, actionContext, queryText)
  }
}
