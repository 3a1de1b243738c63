// Stand-in of the host's androidx.compose.ui.unit package for this module's start and tests.
package androidx.compose.ui.unit

/** A length in density-independent pixels. */
data class Dp(val value: Float)

val Int.dp: Dp get() = Dp(toFloat())
