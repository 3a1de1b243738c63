// Stand-in of the host's fleet.compose.foundation package for this module's start and tests.
package fleet.compose.foundation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusListener
import androidx.compose.ui.then
import fleet.kernel.runNow
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.EmptyCoroutineContext

/** Runs [block] to completion at once, as every background task of this host. */
@Composable
fun LaunchedBackgroundEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  runNow { CoroutineScope(EmptyCoroutineContext).block() }
}

private class PlaceholderFocusTarget(val onFocus: () -> Unit) : FocusListener {
  override fun focused() {
    onFocus()
  }
}

/** Makes the element a focus placeholder: [onFocus] runs when it receives the focus. */
fun Modifier.placeholderFocusTarget(onFocus: () -> Unit): Modifier = then(PlaceholderFocusTarget(onFocus))
