// Stand-in of the host's fleet.frontend.editor.editorconfig package for this module's start and tests.
package fleet.frontend.editor.editorconfig

import andel.editor.MutableDocument
import fleet.api.FileAddress

val MutableDocument.fileAddress: FileAddress?
  get() = meta[FileAddressDocumentMetaKey]

val MutableDocument.typingSettings: TypingSettings
  get() = TypingSettings.withDbSettings(EditorConfigs())
