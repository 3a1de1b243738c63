// Stand-in of the host's andel.operation package for this module's start and tests.
package andel.operation

import andel.editor.Document
import andel.editor.DocumentImpl
import andel.editor.MutableDocument

sealed class Op {
  data class Retain(val len: Long) : Op()

  /**
   * Deletes [delete] at the current position and inserts [insert].
   */
  data class Replace(val delete: String, val insert: String) : Op() {
    val lenBefore: Long get() = delete.length.toLong()
  }
}

/**
 * An edit of a whole text: retains and replaces that together cover the text it applies to.
 * The operation without ops is the identity of any text.
 */
class Operation(val ops: List<Op>) {
  constructor(vararg ops: Op) : this(ops.toList())

  companion object {
    fun empty(): Operation = Operation(emptyList())

    fun insertAt(offset: Long, text: String, length: Long): Operation = replaceAt(offset, "", text, length)

    fun deleteAt(offset: Long, text: String, length: Long): Operation = replaceAt(offset, text, "", length)

    fun deleteAt(offset: Int, text: String, length: Long): Operation = deleteAt(offset.toLong(), text, length)

    fun replaceAt(offset: Long, old: String, new: String, length: Long): Operation =
      Operation(Op.Retain(offset), Op.Replace(old, new), Op.Retain(length - offset - old.length))
  }
}

enum class Sticky { LEFT, RIGHT }

/**
 * An operation together with the document version it was computed against.
 */
class CapturedOperation(val operation: Operation, val timestamp: Long)

/**
 * Sequential: [other] is expressed over the output of this.
 */
fun Operation.compose(other: Operation): Operation {
  if (ops.isEmpty()) return other
  if (other.ops.isEmpty()) return this
  val a = parts()
  val b = other.parts()
  val out = ArrayList<Part>()
  while (a.isNotEmpty() || b.isNotEmpty()) {
    val headA = a.firstOrNull()
    val headB = b.firstOrNull()
    when {
      headA is Part.Delete -> out.add(a.removeFirst())
      headB is Part.Insert -> out.add(b.removeFirst())
      headA == null || headB == null -> error("Operations do not compose: the second is not over the output of the first")
      else -> {
        val n = minOf(headA.len, headB.len)
        val partA = a.take(n)
        val partB = b.take(n)
        when {
          partA is Part.Retain && partB is Part.Retain -> out.add(partA)
          partA is Part.Retain -> out.add(partB)
          partB is Part.Retain -> out.add(partA)
          // an insert deleted right away leaves nothing
        }
      }
    }
  }
  return out.toOperation()
}

/**
 * Parallel: both operations are over the same text; the result makes both edits. At one offset the
 * left operand's insert comes first.
 */
operator fun Operation.plus(other: Operation): Operation {
  if (ops.isEmpty()) return other
  if (other.ops.isEmpty()) return this
  return compose(other.over(this))
}

fun List<Operation>.composeAll(): Operation = fold(Operation.empty()) { acc, op -> acc + op }

val Operation.isNotIdentity: Boolean
  get() = ops.any { it is Op.Replace && it.delete != it.insert }

fun Document.captureOperation(operation: Operation, timestamp: Long): CapturedOperation =
  CapturedOperation(operation, timestamp)

/**
 * Applies the captured operation, moved over the edits made since its timestamp.
 */
fun MutableDocument.applyDiff(captured: CapturedOperation) {
  val history = (this as DocumentImpl).operationsSince(captured.timestamp)
  edit(history.fold(captured.operation) { op, done -> if (op.ops.isEmpty()) op else op.over(done) })
}

internal fun Operation.applyTo(content: String): String {
  if (ops.isEmpty()) return content
  val out = StringBuilder()
  var pos = 0
  for (op in ops) {
    when (op) {
      is Op.Retain -> {
        out.append(content, pos, pos + op.len.toInt())
        pos += op.len.toInt()
      }
      is Op.Replace -> {
        out.append(op.insert)
        pos += op.delete.length
      }
    }
  }
  require(pos == content.length) { "Operation covers $pos chars, the text has ${content.length}" }
  return out.toString()
}

/**
 * Where [offset] of the input text is in the output. At an insertion point LEFT stays before the
 * inserted text and RIGHT goes after it; an offset inside replaced text goes to the replacement's
 * start (LEFT) or end (RIGHT).
 */
internal fun Operation.transformOffset(offset: Long, sticky: Sticky): Long {
  var inPos = 0L
  var outPos = 0L
  for (op in ops) {
    when (op) {
      is Op.Retain -> {
        if (offset < inPos + op.len) return outPos + offset - inPos
        inPos += op.len
        outPos += op.len
      }
      is Op.Replace -> {
        if (offset == inPos && sticky == Sticky.LEFT) return outPos
        if (offset < inPos + op.delete.length) return if (sticky == Sticky.LEFT) outPos else outPos + op.insert.length
        inPos += op.delete.length
        outPos += op.insert.length
      }
    }
  }
  return outPos + offset - inPos
}

internal sealed class Part {
  abstract val len: Long

  class Retain(override val len: Long) : Part()
  class Delete(val text: String) : Part() {
    override val len: Long get() = text.length.toLong()
  }
  class Insert(val text: String) : Part() {
    override val len: Long get() = text.length.toLong()
  }
}

private fun Operation.parts(): ArrayDeque<Part> {
  val parts = ArrayDeque<Part>()
  for (op in ops) {
    when (op) {
      is Op.Retain -> if (op.len > 0) parts.add(Part.Retain(op.len))
      is Op.Replace -> {
        if (op.delete.isNotEmpty()) parts.add(Part.Delete(op.delete))
        if (op.insert.isNotEmpty()) parts.add(Part.Insert(op.insert))
      }
    }
  }
  return parts
}

// Removes the first n chars' worth of the head part, splitting it when it is longer.
private fun ArrayDeque<Part>.take(n: Long): Part {
  val head = removeFirst()
  if (head.len <= n) return head
  val k = n.toInt()
  val (first, rest) = when (head) {
    is Part.Retain -> Part.Retain(n) to Part.Retain(head.len - n)
    is Part.Delete -> Part.Delete(head.text.take(k)) to Part.Delete(head.text.drop(k))
    is Part.Insert -> Part.Insert(head.text.take(k)) to Part.Insert(head.text.drop(k))
  }
  addFirst(rest)
  return first
}

/**
 * This operation moved over [done], both being over the same text: the result applies to the output
 * of [done]. The inserts of [done] come first at one offset.
 */
private fun Operation.over(done: Operation): Operation {
  if (done.ops.isEmpty()) return this
  val mine = parts()
  val theirs = done.parts()
  val out = ArrayList<Part>()
  while (mine.isNotEmpty() || theirs.isNotEmpty()) {
    val headTheirs = theirs.firstOrNull()
    val headMine = mine.firstOrNull()
    when {
      headTheirs is Part.Insert -> out.add(Part.Retain(theirs.removeFirst().len))
      headMine is Part.Insert -> out.add(mine.removeFirst())
      headTheirs == null || headMine == null -> error("Operations are not over the same text")
      else -> {
        val n = minOf(headTheirs.len, headMine.len)
        val partTheirs = theirs.take(n)
        val partMine = mine.take(n)
        // chars deleted by done are gone; chars both keep stay retained
        if (partTheirs is Part.Retain) out.add(partMine)
      }
    }
  }
  return out.toOperation()
}

private fun List<Part>.toOperation(): Operation {
  val ops = ArrayList<Op>()
  var retain = 0L
  val delete = StringBuilder()
  val insert = StringBuilder()
  fun flushRetain() {
    if (retain > 0) ops.add(Op.Retain(retain))
    retain = 0
  }
  fun flushReplace() {
    if (delete.isNotEmpty() || insert.isNotEmpty()) ops.add(Op.Replace(delete.toString(), insert.toString()))
    delete.clear()
    insert.clear()
  }
  for (part in this) {
    when (part) {
      is Part.Retain -> {
        flushReplace()
        retain += part.len
      }
      is Part.Delete -> {
        flushRetain()
        delete.append(part.text)
      }
      is Part.Insert -> {
        flushRetain()
        insert.append(part.text)
      }
    }
  }
  flushRetain()
  flushReplace()
  return Operation(ops)
}
