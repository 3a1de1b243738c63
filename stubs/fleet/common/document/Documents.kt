// Stand-in of the host's fleet.common.document package for this module's start and tests.
package fleet.common.document

import andel.editor.CaretPosition
import andel.editor.DocumentImpl
import andel.editor.EditorImpl
import andel.editor.MutableDocument
import andel.text.Text
import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.frontend.editor.editorconfig.FileAddressDocumentMetaKey
import fleet.frontend.language.LanguageIdDocumentMetaKey
import fleet.frontend.language.getLanguageId
import fleet.frontend.settings.FrontendSettingsKey
import fleet.kernel.change

/**
 * A document; [model] is its andel document, which holds the text and is edited in place.
 */
data class DocumentEntity(override val eid: EID) : Entity {
  val model: MutableDocument by modelAttr
  val writable: Boolean by writableAttr

  val text: Text get() = model.text

  companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity) {
    val modelAttr = requiredTransient<MutableDocument>("model")
    val writableAttr = requiredTransient<Boolean>("writable")
    /** Absent for a document with no file. */
    val fileAddressAttr = requiredTransient<FileAddress>("fileAddress", Indexing.INDEXED)
  }
}

/**
 * An editor of [document]; [model] holds its carets over the document's model.
 */
data class EditorEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val model: EditorImpl by modelAttr
  val oneLine: Boolean by oneLineAttr
  val focused: Boolean by focusedAttr

  companion object : EntityType<EditorEntity>(EditorEntity::class, ::EditorEntity) {
    val documentAttr = requiredTransient<DocumentEntity>("document", Indexing.INDEXED)
    val modelAttr = requiredTransient<EditorImpl>("model")
    val oneLineAttr = requiredTransient<Boolean>("oneLine")
    val focusedAttr = requiredTransient<Boolean>("focused")
  }
}

/**
 * A mixin for entities attached to a document.
 */
interface DocumentComponentEntity : Entity {
  companion object : Attributes<DocumentComponentEntity>() {
    val documentAttr = requiredTransient<DocumentEntity>("document", Indexing.INDEXED)
  }
}

class DocumentLocation(val fileAddress: FileAddress)

/**
 * Creates a document entity over a new andel document holding [text]; the language id also goes to
 * the model's meta.
 */
fun createDocument(text: String, languageId: LanguageId?, fileAddress: FileAddress?, writable: Boolean): DocumentEntity {
  val model = DocumentImpl(Text.fromString(text))
  if (languageId != null) model.meta[LanguageIdDocumentMetaKey] = languageId
  if (fileAddress != null) model.meta[FileAddressDocumentMetaKey] = fileAddress
  val values = listOfNotNull(
    DocumentEntity.modelAttr to model,
    DocumentEntity.writableAttr to writable,
    fileAddress?.let { DocumentEntity.fileAddressAttr to it },
  )
  return change { DocumentEntity.new(*values.toTypedArray()) }
}

/**
 * Opens an editor, which takes the focus, on [document] with the given carets.
 */
fun createEditor(document: DocumentEntity, carets: List<CaretPosition>, oneLine: Boolean): EditorEntity =
  change {
    EditorEntity.new(
      EditorEntity.documentAttr to document,
      EditorEntity.modelAttr to EditorImpl(document.model, carets),
      EditorEntity.oneLineAttr to oneLine,
      EditorEntity.focusedAttr to true,
    )
  }

fun DocumentEntity.asDocument(): MutableDocument = model

val DocumentEntity.languageId: LanguageId?
  get() = model.getLanguageId()

val DocumentEntity.location: DocumentLocation?
  get() = locationFileAddress?.let { DocumentLocation(it) }

val DocumentEntity.locationFileAddress: FileAddress?
  get() = Db.bound().value(eid, DocumentEntity.fileAddressAttr.attr)

val DocumentEntity.timestamp: Long
  get() = model.timestamp

/** Whether trailing spaces are trimmed when a document is saved. */
val trimTrailingSpacesOnSave: FrontendSettingsKey<Boolean> = FrontendSettingsKey("trimTrailingSpacesOnSave", true)
