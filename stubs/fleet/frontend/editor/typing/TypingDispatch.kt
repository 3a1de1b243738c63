// Stand-in of the host's fleet.frontend.editor.typing package for this module's start and tests.
package fleet.frontend.editor.typing

import andel.editor.TransientEditor
import andel.editor.delete
import andel.editor.deleteBeforeCaret
import andel.editor.handleDefaultTyping
import andel.editor.insertBeforeCaret
import andel.editor.moveCaret
import andel.editor.runForEachCaret
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Q
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.EditorEntity
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.typingSettings
import fleet.frontend.language.getLanguageId
import fleet.kernel.runNow
import noria.model.components.editor.SuggestClosing
import noria.model.components.editor.previousGraphemeCluster
import java.util.WeakHashMap

/**
 * Keys typed into an editor, with the assists registered in the thread-bound kernel. For each caret, the assists of that key registered for the document's language whose
 * filters and conditions match run in priority order; the first that stops propagation wins, otherwise the default
 * edit happens.
 */
object TypingDispatch {
  private val perKernel = WeakHashMap<Q, ArrayList<TypingAssist>>()

  private val assists: ArrayList<TypingAssist>
    get() = perKernel.getOrPut(DbContext.threadBound.impl.original) { ArrayList() }

  internal fun register(assist: TypingAssist) {
    assists.add(assist)
  }

  /** Whether the brace node just typed gets its pair: the language support's answer, which the host's start hands in. */
  var suggestClosing: TransientEditor.(brace: SyntaxNode) -> SuggestClosing = { SuggestClosing.None }

  /** Types [chars] one by one. */
  fun type(editor: EditorEntity, chars: String) {
    for (char in chars) {
      dispatch(editor, TypingKey.CHAR, char.toString()) { handleDefaultTyping(it) }
    }
  }

  fun enter(editor: EditorEntity) {
    dispatch(editor, TypingKey.ENTER, "\n") { handleDefaultTyping(it) }
  }

  fun backspace(editor: EditorEntity) {
    dispatch(editor, TypingKey.BACKSPACE, "") {
      val position = currentCaret.position
      if (currentCaret.hasSelection()) delete(minOf(position.selectionStart, position.selectionEnd),
                                              maxOf(position.selectionStart, position.selectionEnd))
      else previousGraphemeCluster(document.text, position.offset)?.let { deleteBeforeCaret(position.offset - it) }
    }
  }

  private fun dispatch(editor: EditorEntity, key: TypingKey, input: String, default: TransientEditor.(String) -> Unit) {
    val model = editor.model
    val languageId = model.document.getLanguageId()
    val candidates = assists.filter { it.key == key && it.languageId == languageId }.sortedByDescending { it.priority }
    val argument = TypingAssistArgument(input)
    model.runForEachCaret {
      val handled = candidates.any { assist ->
        assist.matches(this, input) && runNow { assist.handler(this, argument) } == TypingAssistResult.STOP
      }
      if (!handled) {
        default(input)
        if (key == TypingKey.CHAR) closeBrace()
      }
    }
  }

  /** After the default typing of a char: inserts the pair of the brace just before the caret when [suggestClosing] offers it. */
  private fun TransientEditor.closeBrace() {
    val offset = currentCaret.offset
    val brace = getActualAST()?.root()?.leafByOffset(offset - 1) ?: return
    val suggestion = suggestClosing(brace) as? SuggestClosing.Visible ?: return
    insertBeforeCaret(suggestion.pairedSymbol)
    moveCaret(offset)
  }

  private fun TypingAssist.matches(editor: TransientEditor, input: String): Boolean {
    val hasSelection = editor.currentCaret.hasSelection()
    val selectionMatches = when (selectionFilter) {
      SelectionType.anything -> true
      SelectionType.onlyCaret -> !hasSelection
      SelectionType.onlySelection -> hasSelection
    }
    if (!selectionMatches) return false
    if (key == TypingKey.CHAR && inputFilter != null && input.any { it !in inputFilter }) return false
    val document = editor.document
    val settings = document.typingSettings
    return conditions.all { condition -> settings.readSettings(condition.settingKey, document.fileAddress) in condition.values.values }
  }
}
