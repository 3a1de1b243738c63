package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * Marks a language with peculiarities of its own.
 */
data class LangPeculiaritiesEntity(override val eid: EID) : Entity {
  companion object : EntityType<LangPeculiaritiesEntity>(LangPeculiaritiesEntity::class, ::LangPeculiaritiesEntity)
}
