// Stand-in of the host's fleet.compose.theme.components.progressIndicators package for this module's start and tests.
package fleet.compose.theme.components.progressIndicators

import androidx.compose.runtime.Composable
import noria.NoriaContext
import noria.RenderLog

@Composable
fun NoriaContext.ProgressSpinner() {
  RenderLog.append("[spinner]")
}
