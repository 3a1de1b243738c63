package example.sample

import andel.operation.Operation
import andel.text.Text
import andel.text.lineEndOffset

import fleet.frontend.lang.ContextCommenterEntity
import fleet.frontend.lang.JoinLinesHandlerEntity
import fleet.frontend.lang.joinLines.JoinLinesHandler
import fleet.frontend.lang.joinLines.JoinLinesHandlerPriority
import fleet.kernel.change

/** Joins two `//` comment lines into one comment: the second line's `//` and the spaces after it go with the break. */
object SampleCommentJoiner : JoinLinesHandler {
  override fun join(text: Text, line: Long, from: Long, to: Long): Operation? {
    val view = text.view()
    val next = view.string(to.toInt(), view.lineEndOffset(line + 1))
    if (!view.string(view.lineStartOffset(line), from.toInt()).trimStart().startsWith("//") || !next.startsWith("//")) return null
    val end = to.toInt() + 2 + next.drop(2).takeWhile { it == ' ' }.length
    return Operation.replaceAt(from, view.string(from.toInt(), end), " ", text.charCount)
  }
}

/** Registers the sample language's comment prefixes and its way of joining comment lines. */
fun registerSampleComments() {
  change {
    ContextCommenterEntity.new(
      ContextCommenterEntity.languageIdAttr to SampleLanguageId,
      ContextCommenterEntity.linePrefixAttr to "//",
      ContextCommenterEntity.blockPrefixAttr to "/*",
      ContextCommenterEntity.blockSuffixAttr to "*/",
    )
    JoinLinesHandlerEntity.new(
      JoinLinesHandlerEntity.PriorityAttr to JoinLinesHandlerPriority.NORMAL,
      JoinLinesHandlerEntity.HandlerAttr to SampleCommentJoiner,
    )
  }
}
