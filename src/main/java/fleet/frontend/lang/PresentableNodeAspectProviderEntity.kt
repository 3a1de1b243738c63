package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.ast.NodeAspectMap

/**
 * The presentable node aspects of a language's node types, for the symbols and the file structure.
 */
data class PresentableNodeAspectProviderEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr
  val provider by providerAttr

  companion object : EntityType<PresentableNodeAspectProviderEntity>(PresentableNodeAspectProviderEntity::class,
                                                                     ::PresentableNodeAspectProviderEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
    val providerAttr = requiredTransient<NodeAspectMap<PresentableNodeAspect>>("provider")
  }
}
