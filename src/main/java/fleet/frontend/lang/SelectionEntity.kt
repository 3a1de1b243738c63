package fleet.frontend.lang

import andel.editor.Caret
import andel.editor.Editor

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

/**
 * One Expand Selection step in an editor: its carets before and after, which Shrink Selection walks back through.
 */
data class SelectionEntity(override val eid: EID) : Entity {
  val before by beforeAttr
  val after by afterAttr

  companion object : EntityType<SelectionEntity>(SelectionEntity::class, ::SelectionEntity) {
    val editorAttr = requiredTransient<Editor>("editor", Indexing.INDEXED)
    val beforeAttr = requiredTransient<List<Caret>>("before")
    val afterAttr = requiredTransient<List<Caret>>("after")
  }
}
