// Stand-in of the host's fleet.frontend.editor.editorconfig package for this module's start and tests.
package fleet.frontend.editor.editorconfig

import andel.editor.MutableDocument
import fleet.api.FileAddress

fun MutableDocument.getFileAddress(): FileAddress? = fileAddress

fun MutableDocument.getTypingSettings(): TypingSettings = typingSettings
