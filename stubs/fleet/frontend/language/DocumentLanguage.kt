// Stand-in of the host's fleet.frontend.language package for this module's start and tests.
package fleet.frontend.language

import andel.editor.MutableDocument
import fleet.api.workspace.document.LanguageId

val MutableDocument.languageId: LanguageId?
  get() = getLanguageId()
