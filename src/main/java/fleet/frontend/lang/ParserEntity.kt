package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * The parser of a language's documents.
 */
data class ParserEntity(override val eid: EID) : Entity {

  val languageId by languageIdAttr
  val parser by parserAttr

  companion object : EntityType<ParserEntity>(ParserEntity::class, ::ParserEntity) {
    /**
     * The unique index allows at most one parser entity per language id.
     */
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
    val parserAttr = requiredTransient<(String) -> SyntaxNode>("parser")
  }
}
