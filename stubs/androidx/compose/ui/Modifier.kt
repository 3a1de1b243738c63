// Stand-in of the host's androidx.compose.ui package for this module's start and tests.
package androidx.compose.ui

/** The attributes of a UI element, in the order they were added; the companion is the empty one. */
interface Modifier {
  val elements: List<Element>

  /** One attribute; [onAttach] runs when the element it belongs to is drawn, with all of its attributes. */
  interface Element {
    fun onAttach(modifier: Modifier) {}
  }

  companion object : Modifier {
    override val elements: List<Element> = emptyList()
  }
}

private class Elements(override val elements: List<Modifier.Element>) : Modifier

internal fun Modifier.then(element: Modifier.Element): Modifier = Elements(elements + element)

/** Called by the composables that draw an element with this modifier. */
internal fun Modifier.attach() {
  elements.forEach { it.onAttach(this) }
}

interface Alignment {
  companion object {
    val Center: Alignment = object : Alignment {}
  }
}
