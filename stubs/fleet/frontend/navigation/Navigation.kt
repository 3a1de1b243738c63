// Stand-in of the host's fleet.frontend.navigation package for this module's start and tests.
package fleet.frontend.navigation

import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.compose.theme.ThemeKey
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.navigate
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.ViewEntity
import fleet.frontend.layout.hostLayout
import fleet.frontend.layout.openView
import fleet.frontend.layout.show
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import kotlinx.serialization.KSerializer
import noria.HostNoriaContext
import noria.NoriaContext
import noria.RenderLog

/** A file in the action context. */
data class ContextFile(val file: FileAddress, val type: ContextFileType)

enum class ContextFileType { File }

/** The navigation target of a file. */
data class NavigationLocation(val fileDescriptor: FileDescriptor)

fun navigationLocation(fileDescriptor: FileDescriptor): NavigationLocation = NavigationLocation(fileDescriptor)

sealed class NavigationCaretPosition {
  data class Offset(val offset: Long) : NavigationCaretPosition()
}

/** A place in a file: the file and where its carets go. */
data class FileViewLocation(val location: NavigationLocation, val carets: List<NavigationCaretPosition>)

enum class ViewNavigationPolicy { NAVIGATE_IT_EXISTING_TAB_IN_ANY_TAB_GROUPS }

/** The view type of files (their editors). */
val fileViewId: ViewTypeId<FileViewLocation> = ViewTypeId("file")

class ViewHandle internal constructor(private val view: ViewEntity) {
  fun get(): ViewEntity = view
}

class ViewScope<T> internal constructor() {
  internal var renderer: (NoriaContext.(T) -> Unit)? = null

  /** Draws the view's content for its location. */
  fun Renderer(body: NoriaContext.(state: T) -> Unit) {
    renderer = body
  }
}

class OpenScope<T> internal constructor() {
  internal var view: (ViewScope<T>.(ViewHandle) -> Unit)? = null

  fun View(body: ViewScope<T>.(viewHandle: ViewHandle) -> Unit) {
    view = body
  }
}

/** A view type: its title, icon and placement, and how a view of it is opened and drawn. */
class ViewTypeBuilder<T> internal constructor(val id: ViewTypeId<T>) {
  var displayName: String = id.id
  var icon: ThemeKey<String>? = null
  var defaultPosition: ToolPosition? = null
  var navigationPolicy: ViewNavigationPolicy? = null
  private var location: (() -> ToolPosition)? = null
  private var open: (OpenScope<T>.() -> Unit)? = null

  fun defaultLocation(location: () -> ToolPosition) {
    this.location = location
  }

  fun Open(body: OpenScope<T>.() -> Unit) {
    open = body
  }

  /** Draws [view]: its title line, then what its renderer shows, indented. */
  @Suppress("UNCHECKED_CAST")
  internal fun draw(view: ViewEntity) {
    val openScope = OpenScope<T>()
    open?.invoke(openScope)
    val viewScope = ViewScope<T>()
    openScope.view?.invoke(viewScope, ViewHandle(view))
    val renderer = viewScope.renderer ?: return
    view.drawing?.dispose()
    val context = HostNoriaContext()
    view.drawing = context
    RenderLog.row("") {
      icon?.let { RenderLog.append("[${it.id}]") }
      RenderLog.append(displayName)
    }
    RenderLog.nested("  ") { context.renderer(view.location as T) }
  }
}

private val viewTypes = HashMap<ViewTypeId<*>, ViewTypeBuilder<*>>()

/** Registers the view type [id]; a type registered again under the same id replaces the earlier one. */
fun <T> ContributionScope.viewType(id: ViewTypeId<T>, serializer: KSerializer<T>, body: ViewTypeBuilder<T>.() -> Unit) {
  viewTypes[id] = ViewTypeBuilder(id).apply(body)
}

/** Draws [view] when its type is a registered one. */
internal fun drawView(view: ViewEntity) {
  viewTypes[view.typeId]?.draw(view)
}

private fun sameTarget(a: Any?, b: Any?): Boolean =
  if (a is FileViewLocation && b is FileViewLocation) a.location == b.location else a == b

/**
 * Opens the view at [location] (the existing view of its type there, or any view of its type when
 * its policy says so, else a new one) and shows it as [showOpts] says. At a file location the first
 * caret position goes to the view's first editor.
 */
fun navigate(location: ViewLocation<*>, showOpts: ShowOpts) {
  val target = location.location
  val reuseAny = viewTypes[location.viewTypeId]?.navigationPolicy == ViewNavigationPolicy.NAVIGATE_IT_EXISTING_TAB_IN_ANY_TAB_GROUPS
  val view = hostLayout.views.lastOrNull { it.typeId == location.viewTypeId && (reuseAny || sameTarget(it.location, target)) }
             ?: openView(location.viewTypeId, target)
  view.location = target
  show(view, showOpts)
  if (target is FileViewLocation) {
    val offset = target.carets.filterIsInstance<NavigationCaretPosition.Offset>().firstOrNull()?.offset ?: return
    val editor = view.editorLayouts().firstOrNull()?.editor ?: return
    change { editor.navigate(this, offset) }
  }
}

fun <T> navigate(viewTypeId: ViewTypeId<T>, location: T, showOpts: ShowOpts) {
  navigate(ViewLocation(viewTypeId, location), showOpts)
}
