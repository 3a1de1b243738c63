// Stand-in of the host's fleet.frontend.editor package for this module's start and tests.
package fleet.frontend.editor

import andel.editor.CaretPosition
import andel.editor.MultiCaret
import andel.editor.MutableEditor
import fleet.common.document.EditorEntity
import fleet.frontend.settings.FrontendSettingsKey
import fleet.kernel.ChangeScope

object EditorSettingsKeys {
  val honorCamelHumps: FrontendSettingsKey<Boolean> = FrontendSettingsKey("honorCamelHumps", false)
}

/** Applies one mutation (document and carets) to the editor, through its andel editor. */
fun EditorEntity.edit(block: MutableEditor.() -> Unit) {
  model.block()
}

val EditorEntity.multiCaret: MultiCaret
  get() = model.multiCaret

/** Puts the primary caret at [end] with the selection [start, end]. */
fun EditorEntity.navigate(changeScope: ChangeScope, start: Long, end: Long = start) {
  val multiCaret = model.multiCaret
  multiCaret.moveCarets(listOf(multiCaret.primaryCaret.move(CaretPosition(end, minOf(start, end), maxOf(start, end)))))
}
