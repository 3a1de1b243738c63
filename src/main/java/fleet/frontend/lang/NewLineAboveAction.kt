/*
 * Configures the new-line-above action, with no shortcut set here, and returns a presenter driven
 * by NewLineAboveDynamic.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.writeEditorDynamic
import noria.model.ActionBuilder
import noria.model.Presenter
import noria.model.components.editor.EditorDataKeys

internal object NewLineAboveAction : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    builder.allowSupervisor()
    // The requirement is resolved later by NewLineAboveDynamic from its scope.
    val editorModel = builder.required(EditorDataKeys.editorModel)
    return builder.writeEditorDynamic(NewLineAboveDynamic(editorModel))
  }
}
