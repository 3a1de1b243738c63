/*
 * Converts indent options between the formatter's IndentingEditorSettings and editorconfig keys,
 * writing all four keys and reading them back per file path with fallbacks.
 */
package fleet.frontend.lang.formatter

import boringFormatter.indenter.IndentingEditorSettings

import fleet.api.FileAddress
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings

/**
 * The formatter's indent options as editorconfig values.
 */
fun IndentingEditorSettings.toEditorConfigs(): EditorConfigs =
  EditorConfigs(mapOf(
    "indent_style" to if (useTabs) "tab" else "space",
    "indent_size" to indentSize.toString(),
    "continuation_indent_size" to continuationIndentSize.toString(),
    "tab_width" to tabSize.toString(),
  ))

/**
 * The indent options of the file at [path] in [settings]; the inverse of [toEditorConfigs].
 */
fun toIndentingEditorSettings(settings: TypingSettings, path: FileAddress?): IndentingEditorSettings {
  val indentSize = settings.indentSize(path)
  // A missing or non-numeric continuation_indent_size becomes twice indentSize, and tab_width must
  // be positive or it falls back to indentSize; with indentSize 4 and neither key set, that gives
  // 8 and 4.
  return IndentingEditorSettings(
    indentSize = indentSize,
    continuationIndentSize = settings.readSettings("continuation_indent_size", path)?.toIntOrNull() ?: (2 * indentSize),
    tabSize = settings.readSettings("tab_width", path)?.toIntOrNull()?.takeIf { it > 0 } ?: indentSize,
    useTabs = settings.readSettings("indent_style", path) == "tab",
  )
}
