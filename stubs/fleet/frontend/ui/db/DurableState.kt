// Stand-in of the host's fleet.frontend.ui.db package for this module's start and tests.
package fleet.frontend.ui.db

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import fleet.frontend.layout.ViewEntity
import noria.NoriaContext

/** The state [view] keeps under [key] across its drawings, made with [initial] the first time. */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> NoriaContext.durableMutableState(view: ViewEntity, key: String, initial: () -> T): MutableState<T> =
  view.durableStates.getOrPut(key) { mutableStateOf(initial()) } as MutableState<T>
