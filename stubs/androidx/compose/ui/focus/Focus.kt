// Stand-in of the host's androidx.compose.ui.focus package for this module's start and tests.
package androidx.compose.ui.focus

import androidx.compose.ui.Modifier
import androidx.compose.ui.then

interface FocusState {
  val hasFocus: Boolean
}

/** An attribute told when the element it belongs to receives the focus. */
internal interface FocusListener : Modifier.Element {
  fun focused()
}

/** A handle on the element it is attached to with [focusRequester]. */
class FocusRequester {
  private var target: Modifier? = null

  internal fun attachTo(modifier: Modifier) {
    target = modifier
  }

  /** Moves the focus to the attached element: its focus listeners are told. Nothing happens before it is drawn. */
  fun requestFocus() {
    target?.elements?.filterIsInstance<FocusListener>()?.forEach { it.focused() }
  }
}

private class FocusRequesterElement(val requester: FocusRequester) : Modifier.Element {
  override fun onAttach(modifier: Modifier) {
    requester.attachTo(modifier)
  }
}

private class FocusChangedElement(val onFocusChanged: (FocusState) -> Unit) : FocusListener {
  override fun focused() {
    onFocusChanged(object : FocusState {
      override val hasFocus: Boolean = true
    })
  }
}

fun Modifier.focusRequester(focusRequester: FocusRequester): Modifier = then(FocusRequesterElement(focusRequester))

fun Modifier.onFocusChanged(onFocusChanged: (FocusState) -> Unit): Modifier = then(FocusChangedElement(onFocusChanged))
