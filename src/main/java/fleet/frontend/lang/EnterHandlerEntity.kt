package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.enterHandler.EnterHandler

/**
 * One enter handler of a language; a language may have several, run in registration order.
 */
data class EnterHandlerEntity(override val eid: EID) : Entity {
  val handler by handlerAttr

  companion object : EntityType<EnterHandlerEntity>(EnterHandlerEntity::class, ::EnterHandlerEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.INDEXED)
    val handlerAttr = requiredTransient<EnterHandler>("handler")
  }
}
