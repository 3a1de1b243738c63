package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * Marks a language whose comments are toggled by the commenter actions.
 */
data class ContextCommenterEntity(override val eid: EID) : Entity {
  companion object : EntityType<ContextCommenterEntity>(ContextCommenterEntity::class, ::ContextCommenterEntity)
}
