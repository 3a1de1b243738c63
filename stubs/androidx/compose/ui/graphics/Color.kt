// Stand-in of the host's androidx.compose.ui.graphics package for this module's start and tests.
package androidx.compose.ui.graphics

/** A colour as 0xAARRGGBB. */
data class Color(val argb: Long)
