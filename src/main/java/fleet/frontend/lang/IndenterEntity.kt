/*
 * Registers an Indenter in the entity database under a language id, so the indenter for a
 * document's language can be found there.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.api.workspace.document.LanguageId

data class IndenterEntity(override val eid: EID) : Entity {
    companion object : EntityType<IndenterEntity>(IndenterEntity::class, ::IndenterEntity) {

        /**
         * Unique index: at most one indenter entity per language id.
         */
        val LanguageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)

        val IndenterAttr = requiredTransient<Indenter>("indenter")
    }

    val languageId by LanguageIdAttr

    val indenter by IndenterAttr

}
