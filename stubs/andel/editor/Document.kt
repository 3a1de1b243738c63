// Stand-in of the host's andel.editor package for this module's start and tests.
package andel.editor

import andel.operation.Operation
import andel.operation.Sticky
import andel.operation.applyTo
import andel.operation.isNotIdentity
import andel.operation.transformOffset
import andel.text.Text

interface Document {
  /** Version of the text; it changes on every edit. */
  val timestamp: Long
}

interface MutableDocument : Document {
  val text: Text

  val meta: DocumentMeta

  val components: DocumentComponents

  /** Applies [operation], which is over the current text; anchors and editors' carets follow it. */
  fun edit(operation: Operation)

  fun createAnchor(offset: Long, lifetime: AnchorLifetime, sticky: Sticky): AnchorId

  /** The anchor's current offset, or null once it is removed. */
  fun resolveAnchor(anchor: AnchorId): Long?

  fun removeAnchor(anchor: AnchorId)
}

interface DocumentMetaKey<T : Any>

interface DocumentComponentKey<T : Any>

/** Per-document values by key. */
class DocumentMeta {
  private val values = HashMap<DocumentMetaKey<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  operator fun <T : Any> get(key: DocumentMetaKey<T>): T? = values[key] as T?

  operator fun <T : Any> set(key: DocumentMetaKey<T>, value: T) {
    values[key] = value
  }
}

class DocumentComponents {
  private val values = HashMap<DocumentComponentKey<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  operator fun <T : Any> get(key: DocumentComponentKey<T>): T? = values[key] as T?

  operator fun <T : Any> set(key: DocumentComponentKey<T>, value: T) {
    values[key] = value
  }
}

class AnchorId internal constructor()

enum class AnchorLifetime { MUTATION }

class DocumentImpl(text: Text) : MutableDocument {
  override var text: Text = text
    private set

  override var timestamp: Long = 0L
    private set

  override val meta: DocumentMeta = DocumentMeta()

  override val components: DocumentComponents = DocumentComponents()

  // history[t] took the text from timestamp t to t + 1.
  private val history = ArrayList<Operation>()

  private class Anchor(var offset: Long, val sticky: Sticky)

  private val anchors = HashMap<AnchorId, Anchor>()

  internal val editListeners = ArrayList<(Operation) -> Unit>()

  override fun edit(operation: Operation) {
    if (!operation.isNotIdentity) return
    text = Text.fromString(operation.applyTo(text.toString()))
    history.add(operation)
    timestamp++
    for (anchor in anchors.values) {
      anchor.offset = operation.transformOffset(anchor.offset, anchor.sticky)
    }
    for (listener in editListeners.toList()) listener(operation)
  }

  internal fun operationsSince(timestamp: Long): List<Operation> = history.subList(timestamp.toInt(), history.size).toList()

  override fun createAnchor(offset: Long, lifetime: AnchorLifetime, sticky: Sticky): AnchorId =
    AnchorId().also { anchors[it] = Anchor(offset, sticky) }

  override fun resolveAnchor(anchor: AnchorId): Long? = anchors[anchor]?.offset

  override fun removeAnchor(anchor: AnchorId) {
    anchors.remove(anchor)
  }
}
