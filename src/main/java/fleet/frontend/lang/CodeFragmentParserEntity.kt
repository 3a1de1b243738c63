/*
 * Declares the entity type for a language's code-fragment parser; the entity holds only its eid.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * The parser of a language's code fragments.
 */
data class CodeFragmentParserEntity(override val eid: EID) : Entity {
  companion object : EntityType<CodeFragmentParserEntity>(CodeFragmentParserEntity::class, ::CodeFragmentParserEntity)
}
