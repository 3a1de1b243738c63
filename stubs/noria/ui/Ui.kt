// Stand-in of the host's noria.ui package for this module's start and tests.
package noria.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.attach
import noria.NoriaContext

/** Draws [content] with [modifier] applied to it. */
@Composable
fun NoriaContext.withModifier(modifier: Modifier, content: NoriaContext.() -> Unit) {
  modifier.attach()
  content()
}
