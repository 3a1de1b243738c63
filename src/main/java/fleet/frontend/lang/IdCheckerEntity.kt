package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * Marks a language whose identifiers are checked.
 */
data class IdCheckerEntity(override val eid: EID) : Entity {
  companion object : EntityType<IdCheckerEntity>(IdCheckerEntity::class, ::IdCheckerEntity)
}
