// Stand-in of the host's noria.ui.core package for this module's start and tests.
package noria.ui.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.then
import noria.NoriaContext
import noria.model.Action
import noria.model.DataKey

class TestDataKey<T> internal constructor(val name: String)

/** The test-data keys named under [prefix]. */
open class TestDataKeys(private val prefix: String) {
  protected fun <T> key(name: String): TestDataKey<T> = TestDataKey("$prefix.$name")
}

private class TestDataElement(val key: TestDataKey<*>, val value: Any?) : Modifier.Element

/** Tags the element with [value] under [key] for UI tests. */
fun <T> Modifier.testData(key: TestDataKey<T>, value: T): Modifier = then(TestDataElement(key, value))

/** The actions available while the element is in focus. */
private class ContextActions(val actions: List<Action>) : Modifier.Element

fun Modifier.contextActions(vararg actions: Action): Modifier = then(ContextActions(actions.toList()))

interface FocusDataScope {
  fun <T> put(key: DataKey<T>, value: T)
}

/** Data the element adds to the focus context while it is in focus: [body] puts it. */
private class FocusData(val body: FocusDataScope.() -> Unit) : Modifier.Element

fun Modifier.focusData(body: FocusDataScope.() -> Unit): Modifier = then(FocusData(body))

/** A recomposition boundary: draws [content]. */
@Composable
fun NoriaContext.boundary(content: NoriaContext.() -> Unit) {
  content()
}
