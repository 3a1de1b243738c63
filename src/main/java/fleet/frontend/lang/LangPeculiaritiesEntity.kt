package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

/**
 * Marks a language with peculiarities of its own.
 */
data class LangPeculiaritiesEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr

  companion object : EntityType<LangPeculiaritiesEntity>(LangPeculiaritiesEntity::class, ::LangPeculiaritiesEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
  }
}
