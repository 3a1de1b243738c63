package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * Marks a language whose documents support expanding and shrinking the selection by syntax.
 */
data class SelectionEntity(override val eid: EID) : Entity {
  companion object : EntityType<SelectionEntity>(SelectionEntity::class, ::SelectionEntity)
}
