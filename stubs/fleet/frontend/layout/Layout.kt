// Stand-in of the host's fleet.frontend.layout package for this module's start and tests.
package fleet.frontend.layout

import androidx.compose.runtime.MutableState
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Q
import fleet.frontend.navigation.drawView
import fleet.navigation.common.api.ViewTypeId
import java.util.WeakHashMap
import noria.HostNoriaContext

interface LayoutEntity

interface TabGroupEntity

enum class ToolPosition { LeftPanelBottom }

/** A window of the host. */
class WindowEntity internal constructor()

/** A view (a tab or a tool view) of the type [typeId], showing [location]. */
class ViewEntity internal constructor(val typeId: ViewTypeId<*>, location: Any?, internal var window: WindowEntity) {
  var location: Any? = location
    internal set

  /** State kept across the view's drawings, by name. */
  internal val durableStates = HashMap<String, MutableState<*>>()

  /** The context of the view's last drawing, disposed when it is drawn again. */
  internal var drawing: HostNoriaContext? = null
}

/**
 * How a view is shown. [windowEntity], [targetWindow] and [window] are three names of the window to
 * show it in (the view's own window when none is given).
 */
data class ShowOpts(
  val focus: Boolean = true,
  val isPreview: Boolean = false,
  val exec: Boolean = true,
  val tabGroup: TabGroupEntity? = null,
  val sourceLayoutEntity: LayoutEntity? = null,
  val windowEntity: WindowEntity? = null,
  val targetWindow: WindowEntity? = null,
  val window: WindowEntity? = null,
)

/** The windows and views of the host: one window, and the views in the order they were focused and shown. */
internal class HostLayout {
  var focusedWindow = WindowEntity()
  val views = ArrayList<ViewEntity>()
  val focused = ArrayList<ViewEntity>()
  val shown = ArrayList<ViewEntity>()
}

private val layouts = WeakHashMap<Q, HostLayout>()

/** The layout of the thread-bound db: a new kernel starts with an empty window. */
internal val hostLayout: HostLayout
  get() = layouts.getOrPut(DbContext.threadBound.impl.original) { HostLayout() }

/** A new view of [typeId] showing [location], in the focused window; it is not shown yet. */
internal fun openView(typeId: ViewTypeId<*>, location: Any?): ViewEntity {
  val layout = hostLayout
  return ViewEntity(typeId, location, layout.focusedWindow).also { layout.views.add(it) }
}

fun lastFocusedWindow(): WindowEntity? = hostLayout.focusedWindow

fun lastFocusedView(viewTypeId: ViewTypeId<*>): ViewEntity? = hostLayout.focused.lastOrNull { it.typeId == viewTypeId }

fun lastShownView(viewTypeId: ViewTypeId<*>): ViewEntity? = hostLayout.shown.lastOrNull { it.typeId == viewTypeId }

fun ViewEntity.window(): WindowEntity? = window

/** Reveals [view] in the window [opts] names, focuses it (and its window) when [ShowOpts.focus], and draws it. */
fun show(view: ViewEntity, opts: ShowOpts) {
  val layout = hostLayout
  (opts.window ?: opts.targetWindow ?: opts.windowEntity)?.let { view.window = it }
  layout.shown.remove(view)
  layout.shown.add(view)
  if (opts.focus) {
    layout.focused.remove(view)
    layout.focused.add(view)
    layout.focusedWindow = view.window
  }
  drawView(view)
}
