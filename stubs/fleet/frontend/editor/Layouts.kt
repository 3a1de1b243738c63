// Stand-in of the host's fleet.frontend.editor package for this module's start and tests.
package fleet.frontend.editor

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.util.getFileAddress
import fleet.frontend.layout.ViewEntity
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.layout.lastShownView
import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.fileViewId

/** The pane that shows an editor; it exists as long as its editor does. */
data class EditorLayoutEntity(override val eid: EID) : Entity {
  val editor: EditorEntity
    get() = EditorEntity(eid)
}

/** The editor panes of a file view: the editors of its file, the focused ones first. */
fun ViewEntity.editorLayouts(): List<EditorLayoutEntity> {
  val location = location as? FileViewLocation ?: return emptyList()
  val address = getFileAddress(location.location.fileDescriptor) ?: return emptyList()
  return entities(DocumentEntity.fileAddressAttr, address)
    .flatMap { entities(EditorEntity.documentAttr, it) }
    .sortedByDescending { it.focused }
    .map { EditorLayoutEntity(it.eid) }
}

val EditorEntity.layout: EditorLayoutEntity?
  get() = EditorLayoutEntity(eid)

/** The file view showing the pane's editor, among the last focused and the last shown one. */
fun EditorLayoutEntity.ownerViewEntity(): ViewEntity? =
  listOfNotNull(lastFocusedView(fileViewId), lastShownView(fileViewId)).firstOrNull { view -> view.editorLayouts().contains(this) }
