package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

/**
 * Marks a language whose documents support expanding and shrinking the selection by syntax.
 */
data class SelectionEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr

  companion object : EntityType<SelectionEntity>(SelectionEntity::class, ::SelectionEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
  }
}
