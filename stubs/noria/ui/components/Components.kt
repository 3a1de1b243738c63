// Stand-in of the host's noria.ui.components package for this module's start and tests.
package noria.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.NoriaContext

/** The context of an element that can hold the focus. */
interface FocusTargetScope : NoriaContext

/** The model of a text input: its text. */
data class TextInputData(val text: String)

fun createTextInputData(text: String): TextInputData = TextInputData(text)

fun NoriaContext.hoverScrollBarThickness(): Dp = 8.dp
