// Stand-in of the host's fleet.frontend.editor package for this module's start and tests.
package fleet.frontend.editor

import andel.intervals.IntervalsQuery
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.Q
import fleet.common.document.EditorEntity
import fleet.kernel.plugins.ContributionScope
import noria.HostNoriaContext
import noria.NoriaContext
import noria.model.components.editor.ClosedSyntaxHighlighter
import java.util.WeakHashMap

/** What the editor shows of its syntax: the AST(s), the node highlighter and the fold regions. */
class SyntaxEditorData(val ast: Any?, val nodeHighlighter: ClosedSyntaxHighlighter<*>, val foldables: IntervalsQuery)

private val providers = WeakHashMap<Q, NoriaContext.(EditorEntity) -> SyntaxEditorData>()

/** Keeps the per-editor provider of syntax data in the thread-bound kernel. */
fun ContributionScope.syntaxEditorDataProvider(provider: NoriaContext.(EditorEntity) -> SyntaxEditorData) {
  providers[DbContext.threadBound.impl.original] = provider
}

/** What the registered provider gives for [editor], asked as the editor does when it draws; null when none is registered. */
fun syntaxEditorData(editor: EditorEntity): SyntaxEditorData? =
  providers[DbContext.threadBound.impl.original]?.invoke(HostNoriaContext(), editor)

/** An editor that shows speculative (preview) edits, with its document's syntax-to-AST-container pairs. */
data class SpeculativeEditsEntity(override val eid: EID) : Entity {
  val astContainers: Set<Pair<*, *>> by astContainersAttr

  companion object : EntityType<SpeculativeEditsEntity>(SpeculativeEditsEntity::class, ::SpeculativeEditsEntity) {
    val editorAttr = requiredTransient<EditorEntity>("editor", Indexing.UNIQUE)
    val astContainersAttr = requiredTransient<Set<Pair<*, *>>>("astContainers")
  }
}
