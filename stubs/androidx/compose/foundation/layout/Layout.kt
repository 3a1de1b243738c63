// Stand-in of the host's androidx.compose.foundation.layout package for this module's start and tests.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.attach
import androidx.compose.ui.then
import androidx.compose.ui.unit.Dp

/** The receiver of a row's content. */
interface RowScope

private object FillMaxSize : Modifier.Element

private data class Width(val width: Dp) : Modifier.Element

/** Draws [content] in a box with [modifier]. */
@Composable
fun Box(modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.Center, propagateMinConstraints: Boolean = false, content: () -> Unit) {
  modifier.attach()
  content()
}

/** Empty space: it shows nothing. */
@Composable
fun Spacer(modifier: Modifier) {
  modifier.attach()
}

fun Modifier.fillMaxSize(): Modifier = then(FillMaxSize)

fun Modifier.width(width: Dp): Modifier = then(Width(width))
