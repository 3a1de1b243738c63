package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * The parser of a language's documents.
 */
data class ParserEntity(override val eid: EID) : Entity {
  companion object : EntityType<ParserEntity>(ParserEntity::class, ::ParserEntity)
}
