/*
 * Defines a database entity that ties a language id to a function mapping each syntax node to its
 * list of text attribute keys.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import noria.model.components.editor.TextAttributesKey

internal data class NodeHighlighterEntity(override val eid: EID) : Entity {
  val languageId by LanguageIdAttr
  val highlighter by HighlighterAttr

  companion object : EntityType<NodeHighlighterEntity>(NodeHighlighterEntity::class, ::NodeHighlighterEntity) {
    /**
     * Indexed, so entities can be found by language id, and stored through the language id
     * serializer.
     */
    val LanguageIdAttr: Attributes<NodeHighlighterEntity>.Required<LanguageId> = requiredValue("languageId", LanguageId.serializer(), Indexing.INDEXED)
    /**
     * Declared transient and given no serializer, unlike the language id.
     */
    val HighlighterAttr: Attributes<NodeHighlighterEntity>.Required<(SyntaxNode) -> List<TextAttributesKey>> = requiredTransient<(SyntaxNode) -> List<TextAttributesKey>>("highlighter")
  }
}
