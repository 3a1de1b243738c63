// Stand-in of the host's fleet.frontend.ui.layout package for this module's start and tests.
package fleet.frontend.ui.layout

import androidx.compose.runtime.Composable
import fleet.compose.theme.ThemeKey
import noria.HostNoriaContext
import noria.NoriaContext
import noria.RenderLog
import noria.model.Action
import noria.model.buildAction

/** The context of the open dialog, if one is open. */
private var openDialog: HostNoriaContext? = null

/** Opens the dialog drawn in [context], closing the one open before. */
internal fun openDialog(context: HostNoriaContext) {
  openDialog?.dispose()
  openDialog = context
}

/** Closes the open dialog: what it drew is forgotten. */
val closeDialogAction: Action = buildAction("closeDialog", "Close Dialog") {
  callback {
    openDialog?.dispose()
    openDialog = null
  }
}

/** Draws an empty tab: `[icon] title: message`. */
@Composable
fun NoriaContext.defaultTabPlaceholder(icon: ThemeKey<String>, title: String, message: String) {
  RenderLog.append("[${icon.id}] $title: $message")
}
