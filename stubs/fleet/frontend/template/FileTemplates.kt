// Stand-in of the host's fleet.frontend.template package for this module's start and tests.
package fleet.frontend.template

import andel.editor.TransientEditor
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Q
import fleet.common.document.EditorEntity
import fleet.kernel.plugins.ContributionScope
import java.util.WeakHashMap

/** Post-processes an editor after a file template has been inserted into it. */
fun interface FileTemplateProcessor {
  fun process(editor: TransientEditor)
}

private val perKernel = WeakHashMap<Q, ArrayList<FileTemplateProcessor>>()

/** The file template processors registered in the thread-bound kernel. */
private val fileTemplateProcessors: ArrayList<FileTemplateProcessor>
  get() = perKernel.getOrPut(DbContext.threadBound.impl.original) { ArrayList() }

fun ContributionScope.fileTemplatesProcessor(processor: FileTemplateProcessor) {
  fileTemplateProcessors.add(processor)
}

/** Runs the registered file template processors, in registration order, on the editor's andel editor. */
fun applyFileTemplateProcessors(editor: EditorEntity) {
  for (processor in fileTemplateProcessors.toList()) {
    processor.process(editor.model)
  }
}
