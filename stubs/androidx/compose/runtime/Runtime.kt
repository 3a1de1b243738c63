// Stand-in of the host's androidx.compose.runtime package for this module's start and tests.
package androidx.compose.runtime

import kotlin.reflect.KProperty

/** Marks a function that draws UI; a plain marker here (no compiler plugin). */
@Target(AnnotationTarget.FUNCTION)
annotation class Composable

/** A remembered value told when it is stored and when it is forgotten. */
interface RememberObserver {
  fun onRemembered()

  fun onForgotten()

  fun onAbandoned()
}

interface MutableState<T> {
  var value: T
}

private class HostMutableState<T>(override var value: T) : MutableState<T>

fun <T> mutableStateOf(value: T): MutableState<T> = HostMutableState(value)

/** The value of [calculation]; the UI is drawn once, so there is nothing to keep it for. */
@Composable
fun <T> remember(vararg keys: Any?, calculation: () -> T): T = calculation()

operator fun <T> MutableState<T>.getValue(thisObj: Any?, property: KProperty<*>): T = value

operator fun <T> MutableState<T>.setValue(thisObj: Any?, property: KProperty<*>, value: T) {
  this.value = value
}
