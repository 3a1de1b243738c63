package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * Marks a language whose documents get the frontend's markup.
 */
data class FrontendMarkupEntity(override val eid: EID) : Entity {
  companion object : EntityType<FrontendMarkupEntity>(FrontendMarkupEntity::class, ::FrontendMarkupEntity)
}
