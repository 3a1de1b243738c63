package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

/**
 * Marks a language whose semantic highlighting is mapped to text attributes.
 */
data class SemanticHighlightingMapperEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr

  companion object : EntityType<SemanticHighlightingMapperEntity>(SemanticHighlightingMapperEntity::class, ::SemanticHighlightingMapperEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
  }
}
