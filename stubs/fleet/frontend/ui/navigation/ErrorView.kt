// Stand-in of the host's fleet.frontend.ui.navigation package for this module's start and tests.
package fleet.frontend.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import noria.NoriaContext
import noria.RenderLog

/** Shows [message] in place of the view's content. */
@Composable
fun NoriaContext.errorViewView(message: String, textColor: Color) {
  RenderLog.append(message)
}
