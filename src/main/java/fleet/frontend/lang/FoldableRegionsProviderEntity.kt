package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

/**
 * The provider of a language's foldable regions; it replaces the regions of the FoldableNodeAspects.
 */
data class FoldableRegionsProviderEntity(override val eid: EID) : Entity {
  val provider by providerAttr

  companion object : EntityType<FoldableRegionsProviderEntity>(FoldableRegionsProviderEntity::class, ::FoldableRegionsProviderEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
    val providerAttr = requiredTransient<FoldableRegionsProvider>("provider")
  }
}
