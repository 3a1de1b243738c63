package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId

import kotlinx.serialization.builtins.serializer

/**
 * A language's comment prefixes, by which the commenter actions toggle its comments.
 */
data class ContextCommenterEntity(override val eid: EID) : Entity {

  val linePrefix by linePrefixAttr
  val blockPrefix by blockPrefixAttr
  val blockSuffix by blockSuffixAttr

  companion object : EntityType<ContextCommenterEntity>(ContextCommenterEntity::class, ::ContextCommenterEntity) {
    /**
     * The unique index allows at most one commenter entity per language id.
     */
    val languageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)
    val linePrefixAttr = requiredValue("linePrefix", String.serializer())
    val blockPrefixAttr = requiredValue("blockPrefix", String.serializer())
    val blockSuffixAttr = requiredValue("blockSuffix", String.serializer())
  }
}
