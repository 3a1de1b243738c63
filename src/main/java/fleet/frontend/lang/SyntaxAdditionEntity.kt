/*
 * Attaches a highlighting addition to a DocumentSyntaxEntity: a priority and a factory that, given
 * an editor and a supplier of the current AST, yields per-node highlighters, each mapping a syntax
 * node to its text attribute keys.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.ast.AST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.EditorEntity

import noria.model.components.editor.TextAttributesKey

import java.util.function.Supplier

/**
 * A highlighting addition attached to one syntax of a document; additions of higher priority come
 * first.
 */
data class SyntaxAdditionEntity(override val eid: EID) : Entity {
  val documentSyntax by documentSyntaxAttr
  val priority by priorityAttr
  val nodeHighlighter by nodeHighlighterAttr

  companion object : EntityType<SyntaxAdditionEntity>(SyntaxAdditionEntity::class, ::SyntaxAdditionEntity) {
    /**
     * Indexed so that all additions of one document syntax can be looked up by it.
     */
    val documentSyntaxAttr = requiredTransient<DocumentSyntaxEntity>("documentSyntax", Indexing.INDEXED)
    val priorityAttr = requiredTransient<Int>("priority")
    val nodeHighlighterAttr =
      requiredTransient<(EditorEntity, Supplier<AST<*>?>) -> List<(SyntaxNode) -> List<TextAttributesKey>>>("nodeHighlighter")
  }
}
