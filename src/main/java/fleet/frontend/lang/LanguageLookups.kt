package fleet.frontend.lang

import andel.editor.DocumentMetaKey
import andel.editor.MutableDocument
import andel.text.TextRange

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity

import fleet.api.workspace.document.LanguageId
import fleet.ast.AST
import fleet.frontend.lang.indent.AspectIndenter
import fleet.frontend.lang.quoteHandler.PlainTextQuoteHandler
import fleet.frontend.lang.quoteHandler.QuoteHandler
import fleet.frontend.language.languageId
import fleet.util.CancellationToken

import java.util.Optional

import noria.model.components.editor.BraceMatcher

/**
 * The language's [IndenterEntity] indenter, else the module's [AspectIndenter], which indents by the
 * NodeIndentAspects registered for the node types.
 */
fun indenter(languageId: LanguageId?): Indenter =
  languageId?.takeIf { DbContext.isBound() }?.let { entity(IndenterEntity.LanguageIdAttr, it)?.indenter } ?: AspectIndenter

/**
 * Caches a document's indenter.
 */
object IndenterDocumentMetaKey : DocumentMetaKey<Optional<Indenter>>

/**
 * The language's quote handlers, in registration order, else the plain-text one.
 */
fun quoteHandlers(languageId: LanguageId?): List<QuoteHandler> =
  languageId?.takeIf { DbContext.isBound() }
    ?.let { lid -> entities(QuoteHandlerEntity.languageIdAttr, lid).map { it.handler } }
    ?.takeIf { it.isNotEmpty() }
  ?: listOf(PlainTextQuoteHandler)

/**
 * Caches a document's quote handlers.
 */
object QuoteHandlersDocumentMetaKey : DocumentMetaKey<List<QuoteHandler>>

/**
 * The brace matcher of the document's language; one that finds no braces when the language has none.
 */
val MutableDocument.braceMatcher: BraceMatcher<AST<*>>
  get() = languageId?.takeIf { DbContext.isBound() }?.let { entity(BraceMatcherEntity.languageIdAttr, it)?.matcher }
          ?: NoBraceMatcher

private object NoBraceMatcher : BraceMatcher<AST<*>> {
  override fun findBraces(ast: AST<*>?, offset: Long, cancellationToken: CancellationToken) = emptyList<TextRange>()
}
