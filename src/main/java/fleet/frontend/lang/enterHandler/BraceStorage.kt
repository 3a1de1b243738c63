package fleet.frontend.lang.enterHandler

import andel.editor.DocumentMetaKey

/**
 * The braces of a document in text order, with the brace balance seen from the left and from the right
 * at each one, for the document version [timestamp].
 */
class BraceStorage(val events: List<BraceEvent>, val openingBalance: List<Byte>, val closingBalance: List<Byte>, val timestamp: Long) {
  companion object {
    val empty = BraceStorage(emptyList(), emptyList(), emptyList(), -1L)
  }
}

data class BraceEvent(val isOpening: Boolean, val offset: Long)

/**
 * Caches a document's [BraceStorage].
 */
object BraceStorageDocumentMetaKey : DocumentMetaKey<BraceStorage>
