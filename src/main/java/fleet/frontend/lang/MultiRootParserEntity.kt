package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * The parser of a language's documents that hold several syntax roots.
 */
data class MultiRootParserEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr
  val parser by parserAttr

  companion object : EntityType<MultiRootParserEntity>(MultiRootParserEntity::class, ::MultiRootParserEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
    val parserAttr = requiredTransient<(String) -> SyntaxNode>("parser")
  }
}
