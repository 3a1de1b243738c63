/*
 * Stores quote handlers by language id; quoteHandlers returns every matching entity's handler,
 * else the plain-text one.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.quoteHandler.QuoteHandler

/**
 * One quote handler of a language; a language may have several.
 */
data class QuoteHandlerEntity(override val eid: EID) : Entity {
  val handler by handlerAttr

  companion object : EntityType<QuoteHandlerEntity>(QuoteHandlerEntity::class, ::QuoteHandlerEntity) {
    /**
     * INDEXED rather than UNIQUE, so several entities may share one language id.
     */
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.INDEXED)
    val handlerAttr = requiredTransient<QuoteHandler>("handler")
  }
}
