/*
 * Configures the break-line action and returns a presenter driven by BreakLineDynamic.
 */
package fleet.frontend.lang

import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.writeEditorDynamic
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter
import noria.model.components.editor.EditorDataKeys

internal object BreakLineAction : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    builder.allowSupervisor()
    builder.nameAliases("Break Line")
    // The requirement is passed on unresolved; BreakLineDynamic reads the model from its scope
    // each time it presents.
    val editorModel = builder.required(EditorDataKeys.editorModel)
    builder.shortcut(CommonTrigger.WrapLine)
    return builder.writeEditorDynamic(BreakLineDynamic(editorModel))
  }
}
