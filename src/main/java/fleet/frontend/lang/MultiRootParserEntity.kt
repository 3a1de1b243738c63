package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * The parser of a language's documents that hold several syntax roots.
 */
data class MultiRootParserEntity(override val eid: EID) : Entity {
  companion object : EntityType<MultiRootParserEntity>(MultiRootParserEntity::class, ::MultiRootParserEntity)
}
