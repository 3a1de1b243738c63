// Stand-in of the host's fleet.frontend.editor.editorconfig package for this module's start and tests.
package fleet.frontend.editor.editorconfig

import andel.editor.DocumentMetaKey
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity

object CommonTypingSettingsKeys {
  const val autoCloseQuotes: String = "auto_close_quotes"
  const val smartBackspace: String = "smart_backspace"
  const val autoIndent: String = "auto_indent"
  const val embrace: String = "embrace"
}

object CommonTypingSettingsValues {
  const val space: String = "space"
  const val smart: String = "smart"
  const val yes: String = "yes"
}

/**
 * Editorconfig values: those given here, else the host settings. The host has one editorconfig for every file,
 * so the path does not change the answer.
 */
class EditorConfigs(private val values: Map<String, String> = emptyMap()) {
  operator fun get(key: String, path: FileAddress?): String? = values[key] ?: HostSettings.get(key)

  fun alignMultilineBinaryExpression(path: FileAddress?): Boolean? =
    get("align_multiline_binary_expression", path)?.toBooleanStrictOrNull()
}

fun EditorConfigs.indentStyle(path: FileAddress?): String? = get("indent_style", path)

/** indent_size, or tab_width when indent_size is "tab". */
fun EditorConfigs.indentSize(path: FileAddress?): Int {
  val size = get("indent_size", path)
  return (if (size == "tab") get("tab_width", path) else size)?.toIntOrNull() ?: 4
}

fun EditorConfigs.continuationIndentSize(path: FileAddress?): Int =
  get("continuation_indent_size", path)?.toIntOrNull() ?: (2 * indentSize(path))

/** Typing settings of a file, read as raw strings from its editorconfig and the host settings. */
class TypingSettings private constructor(private val editorConfigs: EditorConfigs) {
  fun readSettings(key: String, path: FileAddress?): String? = editorConfigs[key, path]

  fun indentSize(path: FileAddress?): Int = editorConfigs.indentSize(path)

  companion object {
    fun withDbSettings(editorConfigs: EditorConfigs): TypingSettings = TypingSettings(editorConfigs)
  }
}

/** The file of a document, kept in its meta. */
object FileAddressDocumentMetaKey : DocumentMetaKey<FileAddress>

val DocumentEntity.editorConfig: EditorConfigs
  get() = EditorConfigs()

fun DocumentEntity.getOrCreateEditorConfig(): EditorConfigs = editorConfig
