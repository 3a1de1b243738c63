// Stand-in of the host's fleet.frontend.editor.typing package for this module's start and tests.
package fleet.frontend.editor.typing

import andel.editor.TransientEditor
import fleet.api.workspace.document.LanguageId
import fleet.kernel.plugins.ContributionScope

/** Which caret situations an assist applies to. */
enum class SelectionType { anything, onlyCaret, onlySelection }

/** The order of assists of one key: higher runs first, MIN last. */
enum class TypingAssistsPriority { MIN, DEFAULT }

/** The typed text: the char for a char assist, "\n" for Enter, empty for Backspace. */
class TypingAssistArgument(val input: String)

/** Whether an assist consumed the key or passes it on to the next assist and finally to the default edit. */
enum class TypingAssistResult { STOP, CONTINUE }

/** The accepted values of a setting; null stands for "unset". */
class SettingValues internal constructor(internal val values: List<String?>)

/** Holds when the setting is one of the values. */
class TypingCondition internal constructor(internal val settingKey: String, internal val values: SettingValues)

internal enum class TypingKey { CHAR, ENTER, BACKSPACE }

internal class TypingAssist(
  val languageId: LanguageId,
  val key: TypingKey,
  val id: String,
  val selectionFilter: SelectionType,
  val inputFilter: String?,
  val priority: TypingAssistsPriority,
  val conditions: List<TypingCondition>,
  val handler: suspend TransientEditor.(TypingAssistArgument) -> TypingAssistResult,
)

/** Collects one assist: its filters, setting conditions, priority and handler. */
class TypingAssistBuilder internal constructor() {
  var selectionFilter: SelectionType = SelectionType.anything
  val onlyCaret: SelectionType = SelectionType.onlyCaret
  val onlySelection: SelectionType = SelectionType.onlySelection

  /** The chars a char assist reacts to; null for any. */
  var inputFilter: String? = null
  var priority: TypingAssistsPriority = TypingAssistsPriority.DEFAULT

  val stopPropagation: TypingAssistResult = TypingAssistResult.STOP
  val continuePropagation: TypingAssistResult = TypingAssistResult.CONTINUE

  internal val conditions = ArrayList<TypingCondition>()
  internal var handler: (suspend TransientEditor.(TypingAssistArgument) -> TypingAssistResult)? = null

  fun condition(vararg builders: TypingCondition) {
    conditions.addAll(builders)
  }

  fun equals(settingKey: String, value: String): TypingCondition = TypingCondition(settingKey, or(value))

  fun equals(settingKey: String, value: SettingValues): TypingCondition = TypingCondition(settingKey, value)

  fun or(vararg values: String?): SettingValues = SettingValues(values.toList())

  fun handler(body: suspend TransientEditor.(TypingAssistArgument) -> TypingAssistResult) {
    handler = body
  }
}

/** Registers the typing assists of one language. */
class TypingAssistsBuilder internal constructor(private val languageId: LanguageId) {
  fun char(id: String, body: TypingAssistBuilder.() -> Unit) = register(TypingKey.CHAR, id, body)

  fun backspace(id: String, body: TypingAssistBuilder.() -> Unit) = register(TypingKey.BACKSPACE, id, body)

  fun enter(id: String, body: TypingAssistBuilder.() -> Unit) = register(TypingKey.ENTER, id, body)

  private fun register(key: TypingKey, id: String, body: TypingAssistBuilder.() -> Unit) {
    val builder = TypingAssistBuilder().apply(body)
    val handler = builder.handler ?: error("typing assist $id has no handler")
    TypingDispatch.register(TypingAssist(languageId, key, id, builder.selectionFilter, builder.inputFilter,
                                         builder.priority, builder.conditions.toList(), handler))
  }
}

/** The entry point through which a language plug-in registers its typing assists. */
fun ContributionScope.typingAssists(languageId: LanguageId, body: TypingAssistsBuilder.() -> Unit) {
  TypingAssistsBuilder(languageId).body()
}
