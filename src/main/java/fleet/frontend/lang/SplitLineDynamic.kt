/*
 * Decides at presentation time whether split-line is offered, registering SplitLineCallback only
 * when the resolved editor is not single-line.
 */
package fleet.frontend.lang

import fleet.frontend.actions.EditorPresenterScope
import noria.model.Requirement
import noria.model.components.editor.EditorModel

internal class SplitLineDynamic(private val editorModel: Requirement<EditorModel>) : (EditorPresenterScope) -> Unit {
  override fun invoke(scope: EditorPresenterScope) {
    // single-line editors offer no callback
    if (scope.getValue(editorModel).editor.oneLine) return
    scope.editorCallback(SplitLineCallback)
  }
}
