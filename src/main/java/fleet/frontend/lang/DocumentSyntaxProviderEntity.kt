package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * Marks a language whose documents get a DocumentSyntaxEntity.
 */
data class DocumentSyntaxProviderEntity(override val eid: EID) : Entity {
  companion object : EntityType<DocumentSyntaxProviderEntity>(DocumentSyntaxProviderEntity::class, ::DocumentSyntaxProviderEntity)
}
