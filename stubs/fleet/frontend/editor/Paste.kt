// Stand-in of the host's fleet.frontend.editor package for this module's start and tests.
package fleet.frontend.editor

import andel.editor.TransientEditor
import andel.editor.handleDefaultTyping
import andel.editor.runForEachCaret
import andel.text.TextRange
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Q
import fleet.common.document.EditorEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.runNow
import java.util.WeakHashMap

/** Runs after a paste at one caret, with that caret current and the range the pasted text now covers. */
class EditorPasteProcessor(val process: suspend TransientEditor.(pastedRange: TextRange) -> Unit)

private val perKernel = WeakHashMap<Q, ArrayList<EditorPasteProcessor>>()

/** The paste processors registered in the thread-bound kernel. */
private val pasteProcessors: ArrayList<EditorPasteProcessor>
  get() = perKernel.getOrPut(DbContext.threadBound.impl.original) { ArrayList() }

fun ContributionScope.editorPasteProcessor(processor: EditorPasteProcessor) {
  pasteProcessors.add(processor)
}

/** Pastes [text] at every caret, replacing its selection, then runs the paste processors on the pasted range. */
fun paste(editor: EditorEntity, text: String) {
  editor.model.runForEachCaret {
    val start = minOf(currentCaret.position.selectionStart, currentCaret.position.selectionEnd)
    handleDefaultTyping(text)
    val pastedRange = TextRange(start, start + text.length)
    for (processor in pasteProcessors.toList()) {
      runNow { processor.process(this, pastedRange) }
    }
  }
}
