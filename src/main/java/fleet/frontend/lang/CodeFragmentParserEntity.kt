package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * The parser of a language's code fragments.
 */
data class CodeFragmentParserEntity(override val eid: EID) : Entity {
  val languageId by languageIdAttr
  val parser by parserAttr

  companion object : EntityType<CodeFragmentParserEntity>(CodeFragmentParserEntity::class, ::CodeFragmentParserEntity) {
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
    val parserAttr = requiredTransient<(String) -> SyntaxNode>("parser")
  }
}
