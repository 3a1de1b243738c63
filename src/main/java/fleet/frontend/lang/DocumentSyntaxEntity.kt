package fleet.frontend.lang

import andel.editor.MutableDocument

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.entities

import fleet.ast.AST
import fleet.ast.SyntaxDocumentComponent
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.languageId
import fleet.kernel.change

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

import java.util.function.Supplier

/**
 * A document's AST, over the syntax component of its andel document. Parsing is synchronous here, so
 * the AST is always ready and the adjusted AST is the actual one.
 */
class ASTContainer(private val document: MutableDocument) {
  val actualAstIfReady: AST<*>?
    get() = document.components[SyntaxDocumentComponent]?.ast(document.text)

  val astAdjusted: AST<*>?
    get() = actualAstIfReady

  /**
   * The AST, completed at once; [job] is the parse's parent job.
   */
  fun getDataAsync(job: Job): Deferred<AST<*>?> = CompletableDeferred(actualAstIfReady)

  suspend fun getActualAst(): AST<*> =
    actualAstIfReady ?: throw IllegalStateException("the document has no syntax")
}

/**
 * The syntax of a document.
 */
data class DocumentSyntaxEntity(override val eid: EID) : DocumentComponentEntity {
  val ast: ASTContainer by astAttr

  companion object : EntityType<DocumentSyntaxEntity>(DocumentSyntaxEntity::class, ::DocumentSyntaxEntity) {
    val astAttr = requiredTransient<ASTContainer>("ast")
  }
}

/**
 * The document's syntax entity; it is created the first time it is asked for, when the andel document has
 * a syntax component, with a highlighting addition per node highlighter of the document's language. Null
 * for a document without syntax.
 */
fun DocumentEntity.documentSyntaxEntity(): DocumentSyntaxEntity? =
  entities(DocumentComponentEntity.documentAttr, this).filterIsInstance<DocumentSyntaxEntity>().firstOrNull()
  ?: model.components[SyntaxDocumentComponent]?.let {
    change {
      DocumentSyntaxEntity.new(
        DocumentComponentEntity.documentAttr to this@documentSyntaxEntity,
        DocumentSyntaxEntity.astAttr to ASTContainer(model),
      ).also { syntax ->
        languageId?.let { entities(NodeHighlighterEntity.LanguageIdAttr, it) }?.forEach { nodeHighlighter ->
          SyntaxAdditionEntity.new(
            SyntaxAdditionEntity.documentSyntaxAttr to syntax,
            SyntaxAdditionEntity.priorityAttr to 0,
            SyntaxAdditionEntity.nodeHighlighterAttr to { _: EditorEntity, _: Supplier<AST<*>?> -> listOf(nodeHighlighter.highlighter) },
          )
        }
      }
    }
  }

val DocumentEntity.syntax: ASTContainer?
  get() = documentSyntaxEntity()?.ast

/**
 * The syntax that covers [offset]; a document has one syntax, the whole text's.
 */
fun DocumentEntity.syntaxAtOffset(offset: Long): ASTContainer? = syntax
