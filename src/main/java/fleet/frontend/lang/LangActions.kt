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
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.kernel.plugins.ContributionScope
import noria.model.CommonTrigger
import noria.model.components.editor.Direction

fun ContributionScope.langActions() {
  actions {

    action(EditorActionId.ShowLanguageSelector.id, "Change Language…") {
      // The action is offered only when a last editor entity is present, because the language
      // selector acts on that editor.
      required(FleetDataKeys.lastEditorEntity)
      callback {
        // The qualified this@langActions is needed because inside the action and callback builders
        // a bare `this` refers to a different receiver.
        performGotoPanelAction(listOf(changeLanguageGotoProviderID), this@langActions.contributorScope,
                               __internalActionContext)
      }
    }

    action(EditorLangActionId.JoinLines.id, "Join Lines") {
      // Each editing action reads the editor in readEditorCallback and then makes its change
      // inside mutate.
      readEditorCallback { mutate { joinLines(this) } }
    }
    commentLineAction()
    // Unlike commentLineAction, the block variant is passed the contributor scope.
    commentBlockAction(this@langActions.contributorScope)
    action(EditorLangActionId.MatchIndentationWithOpeningBracket.id, "Emacs Tab") {
      readEditorCallback { mutate { matchIndentationWithOpeningBracket(this) } }
    }
    action(EditorLangActionId.IncreaseIndentation.id, "Indent") {
      readEditorCallback { mutate { increaseIndentation(this) } }
    }
    action(EditorLangActionId.DecreaseIndentation.id, "Remove Indent") {
      readEditorCallback { mutate { decreaseIndentation(this) } }
    }
    action(EditorLangActionId.MoveCaretToNextSymbol.id, "Move Caret to the Next Symbol") {
      readEditorCallback { mutate { moveCaretToNextSymbol(this) } }
    }
    action(EditorLangActionId.MoveCaretToPreviousSymbol.id, "Move Caret to the Previous Symbol") {
      readEditorCallback { mutate { moveCaretToPreviousSymbol(this) } }
    }
    action(EditorLangActionId.MoveCaretStructurallyForward.id, "Move Caret Structurally Forward") {
      readEditorCallback { mutate { moveCaretStructurallyForward(this) } }
    }
    action(EditorLangActionId.MoveCaretStructurallyBackward.id, "Move Caret Structurally Backward") {
      readEditorCallback { mutate { moveCaretStructurallyBackward(this) } }
    }
    action(EditorLangActionId.MoveCaretStructurallyUp.id, "Move Caret Structurally Up") {
      // The structural navigation and selection actions call allowSupervisor(); the plain caret
      // and editing actions below do not.
      allowSupervisor()
      // Lets the action be found by its "Cursors" wording as well as its main name.
      nameAliases("Move Cursors Structurally Up")
      readEditorCallback {
        mutate {
          structuralNavigation(this, Direction.UP)
        }
      }
    }
    action(EditorLangActionId.MoveCaretStructurallyDown.id, "Move Caret Structurally Down") {
      allowSupervisor()
      nameAliases("Move Cursors Structurally Down")
      readEditorCallback {
        mutate {
          structuralNavigation(this, Direction.DOWN)
        }
      }
    }
    action(EditorLangActionId.ExpandSelection.id, "Expand Selection") {
      allowSupervisor()
      shortcut(CommonTrigger.ExpandSelection)
      readEditorCallback {
        mutate {
          // The camel-humps setting is queried on each invocation, so a change to it applies to
          // the next expand without registering the action again.
          expandSelection(this, queryFrontendSettings(EditorSettingsKeys.honorCamelHumps))
        }
      }
    }
    action(EditorLangActionId.ShrinkSelection.id, "Shrink Selection") {
      allowSupervisor()
      shortcut(CommonTrigger.ShrinkSelection)
      readEditorCallback {
        mutate {
          // Uses the same camel-humps setting as Expand Selection, so that shrinking and expanding
          // step through the same boundaries.
          shrinkSelection(this, queryFrontendSettings(EditorSettingsKeys.honorCamelHumps))
        }
      }
    }
    action(EditorLangActionId.MoveCaretToMatchingBracket.id, "Move Caret to Matching Brace") {
      readEditorCallback {
        // Read editorEntity here, before mutate, because inside mutate `this` is the mutation
        // receiver rather than the read callback's receiver.
        val editorEntity = this.editorEntity
        mutate {
          moveToMatchingBrace(this, getBraceMatcher(editorEntity))
        }
      }
    }
    action(EditorLangActionId.SelectWord.id, "Select Word") {
      readEditorCallback { mutate { selectWord(this) } }
    }
    action(EditorLangActionId.MoveCaretToNextWord.id, "Move Caret to Next Word") {
      readEditorCallback { mutate { moveCaretToNextWord(this) } }
    }
    action(EditorLangActionId.MoveCaretToPreviousWord.id, "Move Caret to Previous Word") {
      readEditorCallback { mutate { moveCaretToPreviousWord(this) } }
    }
    action(EditorLangActionId.MoveCaretToNextWordWithSelection.id, "Move Caret to Next Word with Selection") {
      readEditorCallback { mutate { moveCaretToNextWordWithSelection(this) } }
    }
    action(EditorLangActionId.MoveCaretToPreviousWordWithSelection.id, "Move Caret to Previous Word with Selection") {
      readEditorCallback { mutate { moveCaretToPreviousWordWithSelection(this) } }
    }
    action(EditorLangActionId.MoveCaretToEndOfLine.id, "Move Caret to End of Line") {
      readEditorCallback { mutate { moveCaretToEndOfLine(this) } }
    }
    action(EditorLangActionId.WrapLine.id, "Wrap Line") {
      readEditorCallback { mutate { wrapLine(this) } }
    }
    action(EditorLangActionId.InsertNewLineBelow.id, "New Line") {
      readEditorCallback { mutate { insertNewLineBelow(this) } }
    }
    action(EditorLangActionId.InsertNewLineAbove.id, "New Line Above") {
      readEditorCallback { mutate { insertNewLineAbove(this) } }
    }
    action(EditorLangActionId.SplitLine.id, "Split Line") {
      readEditorCallback { mutate { splitLine(this) } }
    }
    action(EditorLangActionId.DeleteWordForward.id, "Delete Word Forward") {
      readEditorCallback { mutate { deleteWordForward(this) } }
    }
    action(EditorLangActionId.DeleteWordBackward.id, "Delete Word Backward") {
      readEditorCallback { mutate { deleteWordBackward(this) } }
    }
    action(EditorLangActionId.DeleteWord.id, "Delete Word") {
      readEditorCallback { mutate { deleteWord(this) } }
    }
  }
}
