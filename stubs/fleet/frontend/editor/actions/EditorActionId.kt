// Stand-in of the host's fleet.frontend.editor.actions package for this module's start and tests.
package fleet.frontend.editor.actions

enum class EditorActionId(val id: String) {
  ShowLanguageSelector("editor.showLanguageSelector"),
}
