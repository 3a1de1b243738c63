package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

/**
 * Marks a language whose documents get a DocumentSyntaxEntity.
 */
data class DocumentSyntaxProviderEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr

  companion object : EntityType<DocumentSyntaxProviderEntity>(DocumentSyntaxProviderEntity::class, ::DocumentSyntaxProviderEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
  }
}
