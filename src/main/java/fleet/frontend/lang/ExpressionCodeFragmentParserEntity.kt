package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * The parser of a language's expression code fragments.
 */
data class ExpressionCodeFragmentParserEntity(override val eid: EID) : Entity {
  companion object : EntityType<ExpressionCodeFragmentParserEntity>(ExpressionCodeFragmentParserEntity::class, ::ExpressionCodeFragmentParserEntity)
}
