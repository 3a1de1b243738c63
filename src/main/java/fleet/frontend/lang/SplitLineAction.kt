/*
 * Configures the split-line action with the SplitLine shortcut and returns a presenter driven by
 * SplitLineDynamic.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.writeEditorDynamic
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter
import noria.model.components.editor.EditorDataKeys

internal object SplitLineAction : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    builder.allowSupervisor()
    // The requirement is passed on unresolved; SplitLineDynamic reads the model from its scope on
    // each presentation.
    val editorModel = builder.required(EditorDataKeys.editorModel)
    builder.shortcut(CommonTrigger.SplitLine)
    return builder.writeEditorDynamic(SplitLineDynamic(editorModel))
  }
}
