package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * The presentable node aspects of a language's node types, for the symbols and the file structure.
 */
data class PresentableNodeAspectProviderEntity(override val eid: EID) : Entity {
  companion object : EntityType<PresentableNodeAspectProviderEntity>(PresentableNodeAspectProviderEntity::class,
                                                                     ::PresentableNodeAspectProviderEntity)
}
