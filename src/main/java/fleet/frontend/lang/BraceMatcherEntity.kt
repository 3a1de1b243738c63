/*
 * Declares a database entity that ties a language id to a brace matcher over AST nodes.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.ast.AST

import noria.model.components.editor.BraceMatcher

data class BraceMatcherEntity(override val eid: EID) : Entity {

  val languageId by languageIdAttr
  val matcher by matcherAttr

  companion object : EntityType<BraceMatcherEntity>(BraceMatcherEntity::class, ::BraceMatcherEntity) {
    /**
     * Unique indexing allows at most one entity per language id.
     */
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
    /**
     * The matcher is stored as a transient value, unlike the serialized language id.
     */
    val matcherAttr = requiredTransient<BraceMatcher<AST<*>>>("matcher")
  }
}
