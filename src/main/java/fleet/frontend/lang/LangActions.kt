/*
 * Registers the editor's language actions in a contribution scope. It first adds a goto provider
 * for changing the language, then an actions block that ties each EditorLangActionId to a display
 * name and a handler. Most entries pass a prebuilt handler object or build one from the action
 * builder. The structural navigation and selection entries are built inline as read-editor
 * callbacks that change state inside mutate. The Change Language action opens the goto panel for
 * the provider id registered first.
 */
package fleet.frontend.lang

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.readEditorCallback
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.editor.actions.EditorActionId
import fleet.frontend.lang.commenter.commentBlockAction
import fleet.frontend.lang.commenter.commentLineAction
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.gotoPanel.gotoProvider
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.kernel.plugins.ContributionScope
import noria.model.CommonTrigger
import noria.model.components.editor.Direction

/**
 * As an extension on ContributionScope, the body can reach contributorScope. Inside the actions
 * block it is reached through this@langActions, because there the receiver is the actions builder.
 */
fun ContributionScope.langActions() {
  // The id registered here is the one the Change Language action hands to the goto panel below.
  gotoProvider(changeLanguageGotoProviderID, ChangeLanguageGotoProvider)
  actions {

    action(EditorActionId.ShowLanguageSelector.id, "Change Language…") {
      // Declares the last editor entity as required data for this action.
      required(FleetDataKeys.lastEditorEntity)
      callback {
        // Opens the goto panel with only the change-language provider, passing the outer
        // contributor scope and the current internal action context.
        performGotoPanelAction(listOf(changeLanguageGotoProviderID), this@langActions.contributorScope,
                               __internalActionContext)
      }
    }

    action(EditorLangActionId.JoinLines.id, "Join Lines", MergeLinesAction)
    commentLineAction()
    commentBlockAction(this@langActions.contributorScope)
    action(EditorLangActionId.MatchIndentationWithOpeningBracket.id, "Emacs Tab", EmacsTabAction)
    action(EditorLangActionId.IncreaseIndentation.id, "Indent", TabAction)
    // The lambda form passes the action builder to the handler's constructor, while entries such
    // as Join Lines pass a ready handler object.
    action(EditorLangActionId.DecreaseIndentation.id, "Remove Indent") { RemoveTabAction(this) }
    action(EditorLangActionId.MoveCaretToNextSymbol.id, "Move Caret to the Next Symbol") { MoveCursorToNextSymbolAction(this) }
    action(EditorLangActionId.MoveCaretToPreviousSymbol.id, "Move Caret to the Previous Symbol") { MoveCursorToPreviousSymbolAction(this) }
    action(EditorLangActionId.MoveCaretStructurallyForward.id, "Move Caret Structurally Forward") { MoveCursorsStructurallyForwardAction(this) }
    action(EditorLangActionId.MoveCaretStructurallyBackward.id, "Move Caret Structurally Backward") { MoveCursorsStructurallyBackwardAction(this) }
    action(EditorLangActionId.MoveCaretStructurallyUp.id, "Move Caret Structurally Up") {
      // The structural navigation and selection actions call allowSupervisor().
      allowSupervisor()
      // Adds a second name for this action, worded with Cursors instead of Caret.
      nameAliases("Move Cursors Structurally Up")
      readEditorCallback {
        // The structural move runs inside mutate, so it is applied as a change to the editor.
        mutate {
          structuralNavigation(Direction.UP)
        }
      }
    }
    action(EditorLangActionId.MoveCaretStructurallyDown.id, "Move Caret Structurally Down") {
      allowSupervisor()
      nameAliases("Move Cursors Structurally Down")
      readEditorCallback {
        mutate {
          structuralNavigation(Direction.DOWN)
        }
      }
    }
    action(EditorLangActionId.ExpandSelection.id, "Expand Selection") {
      allowSupervisor()
      // Binds the common ExpandSelection trigger as this action's shortcut.
      shortcut(CommonTrigger.ExpandSelection)
      readEditorCallback {
        mutate {
          // The camel-hump setting is read on each run, so a settings change affects the next
          // expansion without registering the action again.
          expandSelection(this, queryFrontendSettings(EditorSettingsKeys.honorCamelHumps))
        }
      }
    }
    action(EditorLangActionId.ShrinkSelection.id, "Shrink Selection") {
      allowSupervisor()
      shortcut(CommonTrigger.ShrinkSelection)
      readEditorCallback {
        mutate {
          // Shrinking reads the same camel-hump setting as expanding, so both steps follow the
          // same word boundaries.
          shrinkSelection(this, queryFrontendSettings(EditorSettingsKeys.honorCamelHumps))
        }
      }
    }
    action(EditorLangActionId.MoveCaretToMatchingBracket.id, "Move Caret to Matching Brace", MoveToMatchingBraceAction)
    action(EditorLangActionId.SelectWord.id, "Select Word", SelectWordAction)
    action(EditorLangActionId.MoveCaretToNextWord.id, "Move Caret to Next Word", MoveCursorsToNextWordAction)
    action(EditorLangActionId.MoveCaretToPreviousWord.id, "Move Caret to Previous Word", MoveCursorsToPreviousWordAction)
    action(EditorLangActionId.MoveCaretToNextWordWithSelection.id, "Move Caret to Next Word with Selection", MoveCursorsToNextWordWithSelectionAction)
    action(EditorLangActionId.MoveCaretToPreviousWordWithSelection.id, "Move Caret to Previous Word with Selection", MoveCursorsToPreviousWordWithSelectionAction)
    action(EditorLangActionId.MoveCaretToEndOfLine.id, "Move Caret to End of Line", MoveCursorsToLineEndAction)
    action(EditorLangActionId.WrapLine.id, "Wrap Line", BreakLineAction)
    // The "New Line" entry is registered under the InsertNewLineBelow id. Above, wrap and split
    // each have their own handler.
    action(EditorLangActionId.InsertNewLineBelow.id, "New Line", NewLineAction)
    action(EditorLangActionId.InsertNewLineAbove.id, "New Line Above", NewLineAboveAction)
    action(EditorLangActionId.SplitLine.id, "Split Line", SplitLineAction)
    // Forward, backward and whole-word deletion are separate actions, each with its own handler.
    action(EditorLangActionId.DeleteWordForward.id, "Delete Word Forward", DeleteWordForwardAction)
    action(EditorLangActionId.DeleteWordBackward.id, "Delete Word Backward", DeleteWordBackwardAction)
    action(EditorLangActionId.DeleteWord.id, "Delete Word", DeleteWordAction)
  }
}
