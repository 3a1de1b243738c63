package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * Marks a language whose semantic highlighting is mapped to text attributes.
 */
data class SemanticHighlightingMapperEntity(override val eid: EID) : Entity {
  companion object : EntityType<SemanticHighlightingMapperEntity>(SemanticHighlightingMapperEntity::class, ::SemanticHighlightingMapperEntity)
}
