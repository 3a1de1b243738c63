/*
 * Gives each editor language action a string id: every id is "editor." followed by the constant's
 * name with its first letter lowered, so JoinLines gives "editor.joinLines". Only the string
 * argument sets an id, so renaming or reordering a constant leaves its id unchanged. The goto
 * provider id below is a bare string without that prefix.
 */
package fleet.frontend.lang

/**
 * Ids of the editor actions that [langActions] registers.
 */
enum class EditorLangActionId(val id: String) {
  /**
   * Keep the naming rule when adding an entry, so that each id can be read off its constant.
   */
  JoinLines("editor.joinLines"),
  MatchIndentationWithOpeningBracket("editor.matchIndentationWithOpeningBracket"),
  IncreaseIndentation("editor.increaseIndentation"),
  DecreaseIndentation("editor.decreaseIndentation"),
  MoveCaretToNextSymbol("editor.moveCaretToNextSymbol"),
  MoveCaretToPreviousSymbol("editor.moveCaretToPreviousSymbol"),
  MoveCaretStructurallyForward("editor.moveCaretStructurallyForward"),
  MoveCaretStructurallyBackward("editor.moveCaretStructurallyBackward"),
  MoveCaretStructurallyUp("editor.moveCaretStructurallyUp"),
  MoveCaretStructurallyDown("editor.moveCaretStructurallyDown"),
  /**
   * Expand and shrink have separate ids; shrinkSelection only walks back steps that
   * expandSelection recorded as SelectionEntity entries for the same editor.
   */
  ExpandSelection("editor.expandSelection"),
  ShrinkSelection("editor.shrinkSelection"),
  MoveCaretToMatchingBracket("editor.moveCaretToMatchingBracket"),
  SelectWord("editor.selectWord"),
  MoveCaretToNextWord("editor.moveCaretToNextWord"),
  MoveCaretToPreviousWord("editor.moveCaretToPreviousWord"),
  MoveCaretToNextWordWithSelection("editor.moveCaretToNextWordWithSelection"),
  MoveCaretToPreviousWordWithSelection("editor.moveCaretToPreviousWordWithSelection"),
  MoveCaretToEndOfLine("editor.moveCaretToEndOfLine"),
  WrapLine("editor.wrapLine"),
  InsertNewLineBelow("editor.insertNewLineBelow"),
  InsertNewLineAbove("editor.insertNewLineAbove"),
  SplitLine("editor.splitLine"),
  DeleteWordForward("editor.deleteWordForward"),
  DeleteWordBackward("editor.deleteWordBackward"),
  DeleteWord("editor.deleteWord"),
}

/**
 * The id of the "Change Language…" goto provider.
 */
const val changeLanguageGotoProviderID: String = "changeLanguage"
