package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

/**
 * Marks a language whose documents get the frontend's markup.
 */
data class FrontendMarkupEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr

  companion object : EntityType<FrontendMarkupEntity>(FrontendMarkupEntity::class, ::FrontendMarkupEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
  }
}
