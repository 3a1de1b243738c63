package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

/**
 * Marks a language whose comments are toggled by the commenter actions.
 */
data class ContextCommenterEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr

  companion object : EntityType<ContextCommenterEntity>(ContextCommenterEntity::class, ::ContextCommenterEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
  }
}
