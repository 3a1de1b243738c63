// Stand-in of the host's fleet.frontend.language package for this module's start and tests.
package fleet.frontend.language

import andel.editor.DocumentMetaKey
import andel.editor.MutableDocument
import fleet.api.workspace.document.LanguageId

/** The language of a document, kept in its meta. */
object LanguageIdDocumentMetaKey : DocumentMetaKey<LanguageId>

fun MutableDocument.getLanguageId(): LanguageId? = meta[LanguageIdDocumentMetaKey]
