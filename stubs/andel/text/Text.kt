// Stand-in of the host's andel.text package for this module's start and tests.
package andel.text

import andel.operation.Operation
import andel.operation.applyTo

/**
 * Immutable text. Lines are 0-based and a '\n' belongs to the line it ends.
 */
class Text private constructor(internal val content: String) {
  // Offset of the first char of each line.
  internal val lineStarts: IntArray by lazy {
    val starts = ArrayList<Int>()
    starts.add(0)
    content.forEachIndexed { i, c -> if (c == '\n') starts.add(i + 1) }
    starts.toIntArray()
  }

  val charCount: Long get() = content.length.toLong()

  val lineCount: Long get() = lineStarts.size.toLong()

  fun view(): TextView = TextView(this)

  fun mutableView(): MutableTextView = MutableTextView(this)

  internal fun lineAt(offset: Int): Int {
    var index = lineStarts.binarySearch(offset)
    if (index < 0) index = -index - 2
    return index
  }

  internal fun lineStart(line: Int): Int = lineStarts[line]

  // Offset of the line's '\n', or charCount on the last line.
  internal fun lineEnd(line: Int): Int =
    if (line + 1 < lineStarts.size) lineStarts[line + 1] - 1 else content.length

  override fun toString(): String = content

  companion object {
    fun fromString(s: String): Text = Text(s)
  }
}

open class TextView(internal open val source: Text) {
  val charCount: Long get() = source.charCount

  operator fun get(offset: Int): Char = source.content[offset]

  fun lineAt(offset: Int): Long = source.lineAt(offset).toLong()

  fun lineStartOffset(line: Long): Int = source.lineStart(line.toInt())

  fun string(from: Int, to: Int): String = source.content.substring(from, to)
}

class MutableTextView(source: Text) : TextView(source) {
  override var source: Text = source

  fun edit(operation: Operation) {
    source = Text.fromString(operation.applyTo(source.content))
  }

  fun text(): Text = source
}

class TextLines(private val source: Text) {
  fun atCharOffset(offset: Long): TextLine = get(offsetToLineNumber(offset))

  fun lineStartOffset(line: Long): Long = source.lineStart(line.toInt()).toLong()

  operator fun get(line: Long): TextLine = TextLine(source, line)

  fun offsetToLineNumber(offset: Long): Long = source.lineAt(offset.toInt()).toLong()
}

/**
 * The chars `[fromChar, toChar)` of a text.
 */
open class TextFragment(internal val source: Text, val fromChar: Long, val toChar: Long) {
  fun fragment(from: Long = fromChar, to: Long = toChar): TextFragment = TextFragment(source, from, to)

  fun asCharSequence(): TextFragmentCharSequence = TextFragmentCharSequence(source.content, fromChar, toChar)

  override fun toString(): String = source.content.substring(fromChar.toInt(), toChar.toInt())
}

/**
 * A line without its '\n': toChar is the offset of the '\n', or charCount on the last line.
 */
class TextLine(source: Text, val lineNumber: Long) :
  TextFragment(source, source.lineStart(lineNumber.toInt()).toLong(), source.lineEnd(lineNumber.toInt()).toLong()) {

  val lengthL: Long get() = toChar - fromChar

  fun isEmpty(): Boolean = lengthL == 0L

  fun prev(): TextLine? = if (lineNumber == 0L) null else TextLine(source, lineNumber - 1)

  fun withoutSeparator(): TextFragment = TextFragment(source, fromChar, toChar)

  // Offsets are relative to the line start.
  fun subSequence(from: Int, to: Int = lengthL.toInt()): TextFragment = TextFragment(source, fromChar + from, fromChar + to)

  fun text(from: Long, to: Long): CharSequence = source.content.subSequence(from.toInt(), to.toInt())
}

/**
 * `get(Int)` is relative to fromChar, `getAbsolute` takes an offset in the whole text.
 */
class TextFragmentCharSequence(private val content: String, val fromChar: Long, val toChar: Long) : CharSequence {
  override val length: Int get() = (toChar - fromChar).toInt()

  override fun get(index: Int): Char = content[fromChar.toInt() + index]

  operator fun get(offset: Long): Char = get(offset.toInt())

  fun getAbsolute(offset: Long): Char = content[offset.toInt()]

  override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
    TextFragmentCharSequence(content, fromChar + startIndex, fromChar + endIndex)

  override fun toString(): String = content.substring(fromChar.toInt(), toChar.toInt())
}

/**
 * Half-open range `[start, end)`.
 */
data class TextRange(val start: Long, val end: Long) {
  val length: Long get() = end - start

  operator fun contains(other: TextRange): Boolean = start <= other.start && other.end <= end

  operator fun contains(offset: Long): Boolean = offset in start until end
}

val Long.line: Long get() = this

private fun Char.isIndentChar(): Boolean = this == ' ' || this == '\t'

fun TextView.lineEndOffset(line: Long): Int = source.lineEnd(line.toInt())

fun TextView.indentOfLine(line: Long): Int = textLine(line).indentOfLine()

fun TextLine.indentOfLine(): Int = asCharSequence().takeWhile { it.isIndentChar() }.length

@Suppress("UNUSED_PARAMETER")
fun TextView.textLines(flag: Boolean = false): TextLines = TextLines(source)

fun TextView.textLine(line: Long): TextLine = TextLine(source, line)

fun TextView.textLineAtOffset(offset: Int): TextLine = TextLine(source, lineAt(offset))

fun TextView.leadingWhiteSpaceAtOffset(offset: Int): Int {
  var i = offset
  while (i > 0 && this[i - 1].isIndentChar()) i--
  return offset - i
}

fun TextView.trailingWhiteSpaceAtOffset(offset: Int): Int {
  var i = offset
  while (i < charCount && this[i].isIndentChar()) i++
  return i - offset
}

fun TextView.charSequence(): TextFragmentCharSequence = charSequence(0L, charCount)

fun TextView.charSequence(from: Long, to: Long): TextFragmentCharSequence =
  TextFragmentCharSequence(source.content, from, to)

@JvmName("charSequenceOf")
fun charSequence(view: TextView): TextFragmentCharSequence = view.charSequence()

@JvmName("charSequenceOf")
fun charSequence(view: TextView, from: Long, to: Long): CharSequence = view.charSequence(from, to)

fun TextLine.dropLeadingWhitespace(): TextFragment = dropLeadingWhitespace(fragment = this)

fun dropLeadingWhitespace(fragment: TextFragment): TextFragment {
  val chars = fragment.asCharSequence()
  val skipped = chars.takeWhile { it.isIndentChar() }.length
  return fragment.fragment(from = fragment.fromChar + skipped)
}

fun TextView.replaceOperation(from: Int, to: Int, replacement: String): Operation =
  Operation.replaceAt(from.toLong(), string(from, to), replacement, charCount)

/**
 * Walks left from offset while the char equals [char]; returns the first index holding another
 * char, or -1.
 */
fun shiftBackward(text: Text, offset: Long, char: Char): Long {
  var i = offset
  while (i >= 0 && text.content[i.toInt()] == char) i--
  return i
}

private fun Char.kind(): Int = when {
  isLetterOrDigit() || this == '_' -> 0
  isWhitespace() -> 1
  else -> 2
}

// A word stop: a word's start or end (by tokens: any change of char kind, and around each other
// char), and with camel humps each upper-case letter after a non-upper-case one inside a word.
private fun TextView.isStop(p: Int, honorCamelHumps: Boolean, goByTokens: Boolean): Boolean {
  if (p <= 0 || p >= charCount) return true
  val a = this[p - 1]
  val b = this[p]
  val ka = a.kind()
  val kb = b.kind()
  return (if (goByTokens) ka != kb || ka == 2 else (ka == 0) != (kb == 0)) ||
         honorCamelHumps && ka == 0 && kb == 0 && b.isUpperCase() && !a.isUpperCase()
}

/** The nearest word stop left of [offset], or 0. */
fun textLeft(offset: Long, text: TextView, honorCamelHumps: Boolean, goByTokens: Boolean): Long {
  var p = (offset - 1).coerceAtLeast(0L).toInt()
  while (!text.isStop(p, honorCamelHumps, goByTokens)) p--
  return p.toLong()
}

/** The nearest word stop right of [offset], or charCount. */
fun textRight(offset: Long, text: TextView, honorCamelHumps: Boolean, goByTokens: Boolean): Long {
  var p = (offset + 1).coerceAtMost(text.charCount).toInt()
  while (!text.isStop(p, honorCamelHumps, goByTokens)) p++
  return p.toLong()
}

/** The word (or hump) that contains or ends at [offset], clipped to [range]; empty at [offset] when there is none. */
fun textAround(offset: Long, text: TextView, range: TextRange, honorCamelHumps: Boolean): TextRange {
  val o = offset.toInt()
  val end = if (o < text.charCount && text[o].kind() == 0) textRight(offset, text, honorCamelHumps, false) else offset
  if (end == 0L || text[end.toInt() - 1].kind() != 0) return TextRange(offset, offset)
  val start = textLeft(end, text, honorCamelHumps, false)
  return TextRange(maxOf(start, range.start), minOf(end, range.end))
}
