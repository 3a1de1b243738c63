package fleet.frontend.lang.commenter

import andel.editor.MutableEditor
import andel.editor.carets
import andel.editor.insertBeforeCaret
import andel.editor.moveCaretRelatively
import andel.editor.runForEachCaret
import andel.operation.Operation
import andel.operation.plus
import andel.text.indentOfLine
import andel.text.lineEndOffset

import com.jetbrains.rhizomedb.entity

import fleet.common.document.languageId
import fleet.frontend.actions.ActionsBuilder
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.writeEditorDynamic
import fleet.frontend.lang.ContextCommenterEntity
import fleet.kernel.plugins.PluginScope

import noria.model.ActionBuilder
import noria.model.Presenter

/**
 * Registers "Comment Line": toggles the line comment of the caret lines, by the language's commenter.
 */
fun ActionsBuilder.commentLineAction() {
  action("editor.commentLine", "Comment Line") {
    commenterCallback { commentLines(it.linePrefix) }
  }
}

/**
 * Registers "Comment Block": toggles a block comment around each selection, by the language's commenter.
 */
fun ActionsBuilder.commentBlockAction(pluginScope: PluginScope) {
  action("editor.commentBlock", "Comment Block") {
    commenterCallback { commentBlocks(it.blockPrefix, it.blockSuffix) }
  }
}

/**
 * Offers [mutation] with the commenter of the document's language on writable documents; none where the language
 * has no commenter.
 */
private fun ActionBuilder.commenterCallback(mutation: MutableEditor.(ContextCommenterEntity) -> Unit): Presenter {
  val editor = required(FleetDataKeys.editorEntity)
  return writeEditorDynamic {
    val commenter = getValue(editor).document.languageId?.let { entity(ContextCommenterEntity.languageIdAttr, it) }
    if (commenter != null) editorCallback { mutate { mutation(commenter) } }
  }
}

/**
 * Uncomments the caret and selected lines when every non-blank one starts with [prefix], dropping one space after
 * it; else comments each non-blank one with `prefix ` at their smallest indent.
 */
private fun MutableEditor.commentLines(prefix: String) {
  val text = document.text
  val view = text.view()
  fun start(line: Long) = view.lineStartOffset(line) + view.indentOfLine(line)
  fun rest(line: Long) = view.string(start(line), view.lineEndOffset(line))
  val lines = carets.flatMap { view.lineAt(it.selection.start.toInt())..view.lineAt(it.selection.end.toInt()) }
    .distinct().filter { rest(it).isNotEmpty() }
  val commented = lines.all { rest(it).startsWith(prefix) }
  val indent = lines.minOfOrNull { view.indentOfLine(it) } ?: 0
  val operation = lines.fold(Operation.empty()) { acc, line ->
    acc + if (commented) {
      val old = if (rest(line).startsWith("$prefix ")) "$prefix " else prefix
      Operation.deleteAt(start(line), old, text.charCount)
    }
    else Operation.insertAt(view.lineStartOffset(line).toLong() + indent, "$prefix ", text.charCount)
  }
  document.edit(operation)
}

/**
 * Unwraps each selection that starts with [prefix] and ends with [suffix], wraps each other one in them, and
 * inserts an empty block comment at each caret without a selection, the caret inside.
 */
private fun MutableEditor.commentBlocks(prefix: String, suffix: String) {
  runForEachCaret {
    val range = currentCaret.selection
    if (range.start == range.end) {
      insertBeforeCaret(prefix + suffix)
      moveCaretRelatively(-suffix.length.toLong())
    }
    else {
      val old = document.text.view().string(range.start.toInt(), range.end.toInt())
      val wrapped = old.length >= prefix.length + suffix.length && old.startsWith(prefix) && old.endsWith(suffix)
      val new = if (wrapped) old.substring(prefix.length, old.length - suffix.length) else prefix + old + suffix
      document.edit(Operation.replaceAt(range.start, old, new, document.text.charCount))
    }
  }
}
