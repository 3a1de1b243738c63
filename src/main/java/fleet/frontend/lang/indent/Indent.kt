/*
 * Works out and applies line indentation in the editor: it inserts an indent unit or a
 * language-computed indent at carets, removes one, reindents chosen lines, and opens new lines
 * with a fitting indent. Indent strings come either from the document's Indenter, with
 * PreserveLineOffsetIndenter as the fallback, or from the editor config's indent style and size.
 * Edits that span several lines apply each line change to a running copy of the text and compose
 * the per-line operations into one Operation. commitEditorOperation then captures that operation
 * against the document timestamp read before the work began and applies it inside a change block.
 * Carets keep their place through right-sticky anchors.
 */
package fleet.frontend.lang.indent

import andel.editor.AnchorId
import andel.editor.AnchorLifetime
import andel.editor.CaretId
import andel.editor.CaretPosition
import andel.editor.EditorCommandType
import andel.editor.MultiCaret
import andel.editor.MutableDocument
import andel.editor.MutableEditor
import andel.editor.TransientEditor
import andel.editor.carets
import andel.editor.defaultGroupKey
import andel.editor.insertAtAllCarets
import andel.editor.insertBeforeCarets
import andel.editor.moveAllCarets
import andel.editor.runForEachCaret
import andel.operation.Op
import andel.operation.Operation
import andel.operation.Sticky
import andel.operation.applyDiff
import andel.operation.captureOperation
import andel.operation.compose
import andel.operation.composeAll
import andel.operation.isNotIdentity
import andel.text.Text
import andel.text.indentOfLine
import andel.text.line
import andel.text.lineEndOffset
import andel.text.replaceOperation
import andel.text.textLine
import andel.text.textLineAtOffset
import andel.text.textLines
import andel.undo.UndoGroupKey

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.exists

import fleet.api.FileAddress
import fleet.ast.AST
import fleet.ast.SyntaxDocumentComponent
import fleet.ast.getActualAST
import fleet.ast.getActualAstAtOffset
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.asDocument
import fleet.common.document.languageId
import fleet.common.document.location
import fleet.common.document.locationFileAddress
import fleet.common.document.timestamp
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.editor.edit
import fleet.frontend.editor.editorPasteProcessor
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.editorconfig.editorConfig
import fleet.frontend.editor.editorconfig.getOrCreateEditorConfig
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.editor.editorconfig.indentStyle
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndenterDocumentMetaKey
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.RangeIndenter
import fleet.frontend.lang.aspects.DbAspectProvider
import fleet.frontend.lang.enterHandler.wrapLine
import fleet.frontend.lang.indenter
import fleet.frontend.lang.syntax
import fleet.frontend.lang.syntaxAtOffset
import fleet.frontend.language.languageId
import fleet.frontend.template.FileTemplateProcessor
import fleet.frontend.template.fileTemplatesProcessor
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope

import java.util.Optional

import noria.model.components.editor.End
import noria.model.components.editor.navigateAllCarets

/**
 * Returns the index of the line that holds the node's start offset.
 */
fun nodeStartLine(node: SyntaxNode, text: Text): Long =
  text.view().lineAt(node.startOffset.toInt())

/**
 * Only a caret at the very start of an empty line gets an indent inserted, and other carets are
 * left alone. Without an indenter nothing happens.
 */
fun MutableEditor.insertDesiredIndentAtCarets() {
  val indenter = document.indenter ?: return
  runForEachCaret {
    val offset = currentCaret.offset
    val line = document.text.view().textLines().atCharOffset(offset)
    if (line.isEmpty() && line.fromChar == offset) {
      // The return leaves only this caret's iteration, so the remaining carets are still
      // processed.
      val ast = getActualAST() ?: return@runForEachCaret
      val desiredIndent = desiredIndent(offset, ast, indenter, document, IndentingMode.ADJUST_EXISTING_LINE)
      document.edit(Operation.insertAt(offset, desiredIndent, document.text.charCount))
    }
  }
}

fun desiredIndent(offset: Long, ast: AST<*>, indenter: Indenter, document: MutableDocument, mode: IndentingMode): String =
  desiredIndent(offset, ast, indenter, IndentingContext.from(document), mode)

/**
 * When the enableIndenter setting reads "false", the result is the line's existing leading
 * whitespace. Otherwise the language indenter decides, and a null answer falls back to
 * PreserveLineOffsetIndenter.
 */
fun desiredIndent(offset: Long, ast: AST<*>, indenter: Indenter, context: IndentingContext, mode: IndentingMode): String {
  if (context.settings.readSettings(FleetFrontendSettingsKeys.enableIndenter.key, context.path) == "false") {
    // Indenter is disabled: keep the leading whitespace of the current line.
    return context.text.view().textLineAtOffset(offset.toInt()).toString().takeWhile { it.isWhitespace() }
  }
  val indent = indenter.indent(offset, ast.root(), context, mode)
               ?: PreserveLineOffsetIndenter.indent(offset, ast.root(), context, mode)
  return indent.indent
}

/**
 * If any caret has a selection, every selected line gets one indent unit at its start. Otherwise
 * whitespace goes in before each caret. On a non-empty line, or when there is no AST, the caret
 * moves to the next multiple of the unit: with "    " and the caret at column 6, 6 % 4 = 2 and
 * substring(2) adds two spaces, reaching column 8. On an empty line that has an AST, the
 * language's desired indent is used.
 */
suspend fun insertIndent(dbEditor: EditorEntity) {

  val indent = indent(dbEditor.document)

  // Read before any edit is built so that commitEditorOperation can capture the composed operation
  // against this document state.
  val timestamp = dbEditor.document.timestamp
  var editAcc = Operation.empty()

  val carets = dbEditor.multiCaret.carets
  when {
    carets.any { it.hasSelection() } -> {
      var text = dbEditor.document.text
      selectedLines(dbEditor).forEach {
        val beforeLineStart = text.view().textLine(it.line).fromChar
        val textSize = text.charCount
        val edit = Operation.insertAt(beforeLineStart, indent, textSize)
        editAcc = editAcc.compose(edit)
        // The running text moves forward after each insert, so the next line's start and charCount
        // match the text the composed operation has reached. Lines arrive in ascending order, and
        // an insert at a line start leaves line numbers unchanged.
        text = text.mutableView().apply { this.edit(edit) }.text()
      }
      commitEditorOperation(editAcc, dbEditor, timestamp)
    }
    else -> {
      val text = dbEditor.document.text
      val editorConfig = dbEditor.document.editorConfig
      val indenter = indenter(dbEditor.document.languageId)

      change {
        dbEditor.edit {

          insertBeforeCarets(carets.associate { caret ->

            val line = text.view().textLineAtOffset(caret.offset.toInt())
            val lineStart = line.fromChar
            val offset = caret.offset - lineStart
            val syntaxContainer = dbEditor.document.syntaxAtOffset(caret.offset)
            val ast = syntaxContainer?.astAdjusted

            val spaces =

              if (ast == null || !line.isEmpty()) indent.substring((offset % indent.length).toInt())
              else desiredIndent(lineStart, ast, indenter, IndentingContext.from(
                text = text,
                path = dbEditor.document.locationFileAddress,
                settings = TypingSettings.withDbSettings(editorConfig),
                nodeAspectProvider = DbAspectProvider)
              , IndentingMode.ADJUST_EXISTING_LINE).let {
                  // An empty desired indent would insert nothing, so it falls back to the same
                  // step to the next indent-unit multiple.
                  if (it.isEmpty()) indent.substring((offset % indent.length).toInt())
                  else
                    it
              }

            caret.caretId to spaces
          })
        }
      }
    }
  }
}

/**
 * For each selected line, deletes one whole indent unit if the line starts with it, and otherwise
 * deletes all of the line's leading indentation. For example, with a four-space unit, a line
 * starting with two spaces and then code loses those two spaces. The deletes are accumulated and
 * committed the same way insertIndent does it.
 */
suspend fun removeIndent(dbEditor: EditorEntity) {
  var text = dbEditor.document.text

  val selectedLines = selectedLines(dbEditor)
  val timestamp = dbEditor.document.timestamp

  val indent = indent(dbEditor.document)

  var editAcc = Operation.empty()
  selectedLines.forEach {
    val line = text.view().textLine(it.line)
    val beforeLineStart = line.fromChar
    val textSize = text.charCount

    val edit =
      if (line.asCharSequence().startsWith(indent)) Operation.deleteAt(beforeLineStart, indent, textSize)
      else {
        val lineIndent = text.view().indentOfLine(it.line)
        Operation.deleteAt(
          beforeLineStart,
          text.view().string(beforeLineStart.toInt(), (beforeLineStart + lineIndent).toInt()),
          textSize)
      }

    editAcc = editAcc.compose(edit)
    text = text.mutableView().apply { this.edit(edit) }.text()
  }

  commitEditorOperation(editAcc, dbEditor, timestamp)

}

private fun selectedLines(dbEditor: EditorEntity): Iterable<Long> {
  val text = dbEditor.document.text.view()
  val selectedLines = sortedSetOf<Long>()
  for (caret in dbEditor.multiCaret.carets) {
    val start = text.lineAt(caret.position.selectionStart.toInt())
    val end = text.lineAt(caret.position.selectionEnd.toInt())
    // A selection that ends exactly at a line start does not include that line.
    selectedLines.addAll(
      if (end > start && text.lineStartOffset(end.line).toLong() == caret.position.selectionEnd)
        start until end
      else start..end)
  }
  return selectedLines
}

/**
 * Produces a Replace whose delete is the line's current leading whitespace, so it is relative to
 * the line start. A whitespace-only line without a caret is cleared. Any other line gets
 * desiredIndent computed at its start in ADJUST_EXISTING_LINE mode.
 */
private fun makeIndentLineOp(lineNumber: Long, lineWithCaret: Boolean, ast: AST<*>, indenter: Indenter, context: IndentingContext): Op.Replace {
  val textView = context.text.view()
  val lineStart = textView.lineStartOffset(lineNumber.line)
  val currentIndent = textView.indentOfLine(lineNumber.line)
  val currentIndentText = textView.string(lineStart, lineStart + currentIndent)
  if (!lineWithCaret && textView.lineEndOffset(lineNumber.line) - lineStart == currentIndent)
    return Op.Replace(currentIndentText, "")
  else {
    val lineStartOffset = context.text.view().textLines().lineStartOffset(lineNumber)
    val indent = desiredIndent(
      offset = lineStartOffset,
      ast = ast,
      indenter = indenter,
      context = context,
      mode = IndentingMode.ADJUST_EXISTING_LINE)
    return Op.Replace(currentIndentText, indent)
  }

}

/**
 * Expands a line-relative Replace into a whole-text Operation: retain up to the line start, insert
 * the new indent, delete the old one, then retain the rest, which is charCount - lineStart -
 * lenBefore.
 */
private fun atTextLine(op: Op.Replace, text: Text, lineNumber: Long): Operation {
  val lineStart = text.view().lineStartOffset(lineNumber.line)
  return Operation(
    Op.Retain(lineStart.toLong()),
    Op.Replace("", op.insert),
    Op.Replace(op.delete, ""),
    Op.Retain(text.charCount - lineStart - op.lenBefore))
}

/**
 * Each line's indent is computed against accText and accAst, which already contain the changes to
 * earlier lines, so the indenter sees the lines above in their reindented form. The emitted Retain
 * lengths are measured in original-text offsets, which requires ascending, distinct line numbers.
 * Example: with 2-char indents replaced on lines starting at 0 and 10, the result is Retain(0),
 * Replace, Retain(8), Replace, Retain(charCount - 12).
 */
fun makeIndentSetOfLinesOperation(
  multiCaret: MultiCaret,
  lineNumbers: Iterable<Long>,
  ast: AST<*>,
  indenter: Indenter,
  context: IndentingContext,
  astUpdate: (AST<*>, Text, Text, Operation) -> AST<*> = { a , currentText, nextText, operation -> a.adjust(currentText, nextText, operation)}
): Operation {
  val acc = ArrayList<Op>()      // List of operations used to produce the operation. Note that we need to adjust absolute spacing.
  var oldOffset = 0              // The current offset in the operation. It is used to adjust spacing of retain-ops.
  var accText = context.text     // Accumulated text state that is updated whenever a line is changed.
  var accAst = ast               // Accumulated ast used for indenting. Will have the same state as accText.
  val lines = context.text.view().textLines() // Textlines never change during execution.
  // Caret lines are taken from the original text and decide which blank lines keep their
  // whitespace.
  val caretLines = multiCaret.carets.map { lines.atCharOffset(it.offset).lineNumber }.toSet() // Set of all lines having carets.
  for (lineNumber in lineNumbers) {
    val accContext = IndentingContext.from(
      accText,
      context.path,
      context.settings,
      context.nodeAspectProvider)
    val editLineOp = makeIndentLineOp(lineNumber, caretLines.contains(lineNumber), accAst, indenter, accContext)
    // Lines whose indent is already correct produce no op and cost no AST update.
    if (editLineOp.insert != editLineOp.delete) {
      val editLine = atTextLine(editLineOp, accText, lineNumber)
      val nextText = accText.mutableView().apply { edit(editLine) }.text()
      accAst = astUpdate(accAst, accText, nextText, editLine)
      accText = nextText
      val lineStart = context.text.view().lineStartOffset(lineNumber.line)
      acc.add(Op.Retain((lineStart - oldOffset).toLong()))
      acc.add(editLineOp)
      // oldOffset points just past the old indent in original coordinates, where the next Retain
      // starts counting.
      oldOffset = lineStart + editLineOp.lenBefore.toInt()
    }
  }
  acc.add(Op.Retain(context.text.charCount - oldOffset))
  return Operation(acc)
}

/**
 * Asks the range indenter for all desired indents in one call. It then builds each line's
 * operation against the original text: blank lines without a caret lose their whitespace, matching
 * indents give an empty operation, and others have their indent replaced. All of these are then
 * composed.
 */
fun reindentLines(linesWithCaret: Set<Long>, text: Text, lineNumbers: LongRange, path: FileAddress?, ast: AST<*>, editorConfig: EditorConfigs, rangeIndenter : RangeIndenter) : Operation {

  val lines = text.view().textLines()

  val textView = text.view()

  return rangeIndenter.indentRange(
    lineNumbers,
    ast.root(),
    text,
    path,
    TypingSettings.withDbSettings(editorConfig))
    .map { (lineNumber, desiredIndent) ->
      val lineStart = textView.lineStartOffset(lineNumber.line)
      val currentIndent = textView.indentOfLine(lineNumber.line)
      val currentIndentText = textView.string(lineStart, lineStart + currentIndent)
      val currentLine = lines[lineNumber]
      val lineHasCaret = linesWithCaret.contains(lineNumber)
      // A line whose length equals its indent width holds only whitespace.
      if (!lineHasCaret && currentLine.lengthL.toInt() == currentIndent)
        Operation.deleteAt(lineStart, currentIndentText, text.charCount)
      else if (desiredIndent.indent == currentIndentText) {
        Operation.empty()
      }
      else {
        text.view().replaceOperation(currentLine.fromChar.toInt(), (currentLine.fromChar + currentIndent).toInt(), desiredIndent.indent)
      }
    }
    .composeAll()
}

/**
 * Reindents every selected line, or each caret's line, with the language indenter. It returns
 * without editing when the document has no syntax.
 */
suspend fun emacsTab(dbEditor: EditorEntity) {
  val languageId = dbEditor.document.languageId
  val indenter = indenter(languageId)
  val syntax = dbEditor.document.syntax ?: return
  val text = dbEditor.document.text
  val timestamp = dbEditor.document.timestamp

  val selectedLines = selectedLines(dbEditor)
  val editorConfig = dbEditor.document.getOrCreateEditorConfig()

  val ast = syntax.getActualAst()
  val edit = makeIndentSetOfLinesOperation(
    dbEditor.multiCaret,
    selectedLines,
    ast,
    indenter,
    IndentingContext.from(
      text,
      dbEditor.document.locationFileAddress,
      TypingSettings.withDbSettings(editorConfig),
      nodeAspectProvider = DbAspectProvider))
  commitEditorOperation(edit, dbEditor, timestamp)
}

/**
 * Identity operations are dropped. The operation is captured at the given timestamp and applied
 * only if the editor still exists.
 */
private suspend fun commitEditorOperation(editorOperation: Operation, dbEditor: EditorEntity, timestamp: Long, caretsSticky: Sticky = Sticky.RIGHT) {

  if (!editorOperation.isNotIdentity) return

  val versionedOperation = dbEditor.document.asDocument().captureOperation(editorOperation, timestamp)

  change {
    if (dbEditor.exists())
      dbEditor.edit {
        val anchors = mutableMapOf<CaretId, AnchorId>()
        try {
          // With Sticky.RIGHT, each caret gets a MUTATION-lifetime anchor at its offset before the
          // diff. Afterwards the caret moves to where that anchor resolves, keeping its selection.
          // Other Sticky values create no anchors.
          if (caretsSticky == Sticky.RIGHT) {
            for (caret in carets) {
              anchors[caret.caretId] = document.createAnchor(caret.offset, AnchorLifetime.MUTATION, Sticky.RIGHT)
            }
          }

          document.applyDiff(versionedOperation)
          if (caretsSticky == Sticky.RIGHT) {
            moveAllCarets {
              val position = it.position
              it.copy(position = position.move(
                document.resolveAnchor(anchors.getValue(it.caretId))!!,
                it.hasSelection()))
            }
          }

        } finally {
          // Runs in finally so that the anchors are removed even when applying the diff throws.
          for (anchor in anchors.values) {
            document.removeAnchor(anchor)
          }
        }
      }
  }
}

/**
 * Caches the lookup in document meta as an Optional, so a language without an indenter is
 * remembered as empty rather than looked up again. With no bound DbContext it returns null and
 * caches nothing, so a later bound call still does the lookup.
 */
val MutableDocument.indenter: Indenter?
  get() {
    val existing = meta.get(IndenterDocumentMetaKey)
    return when {
      existing != null -> existing.orElse(null)
      !DbContext.isBound() -> null
      else -> {
        val languageIndenter = indenter(languageId)
        meta.set(IndenterDocumentMetaKey, Optional.ofNullable(languageIndenter))
        languageIndenter
      }
    }
  }

suspend fun TransientEditor.indentLinesInRange(
  startRange: Long,
  endRange: Long): Boolean {
  val text = document.text.view()
  // The two offsets are mapped to their lines, and both lines are reindented inclusively.
  val firstLineToIndent = text.lineAt(startRange.toInt())
  val lastLineToIndent = text.lineAt(endRange.toInt())
  return indentLines(firstLineToIndent, lastLineToIndent)
}

/**
 * Returns false, leaving the text untouched, when the document has no syntax component or no
 * indenter. Otherwise it reindents the lines and returns true.
 */
private suspend fun TransientEditor.indentLines(
  firstLineToIndent: Long,
  lastLineToIndent: Long
): Boolean {
  val astContainer = document.components[SyntaxDocumentComponent]
  val indenter = document.indenter
  if (astContainer == null || indenter == null) {
    return false
  }
  val ast = getActualAST()!!
  document.edit(
    makeIndentSetOfLinesOperation(
      multiCaret,
      lineNumbers = firstLineToIndent..lastLineToIndent,
      ast,
      indenter,
      IndentingContext.from(document)
    )
  )
  return true
}

/**
 * An offset one before the line start lands at the end of the previous line. For the first line
 * this gives -1, which currentLineIndent turns into "".
 */
fun previousLineIndent(text: Text, startOfLineOffset: Long): String =
  currentLineIndent(text, startOfLineOffset - 1)

fun currentLineIndent(text: Text, offset: Long): String {
  if (offset < 0) return ""
  val textView = text.view()
  val startLine = textView.lineAt(offset.toInt())
  val lineStart = textView.lineStartOffset(startLine)
  val indentLength = textView.indentOfLine(startLine)
  return textView.string(lineStart, lineStart + indentLength)
}

/**
 * Moves every caret to the end of its line and then wraps, all inside one EDIT command so that
 * undo reverts it as a single step.
 */
fun MutableEditor.newLine(undoGroupKey: UndoGroupKey? = null) {
  command(EditorCommandType.EDIT, undoGroupKey ?: defaultGroupKey(EditorCommandType.EDIT)) {
    moveAllCarets { caret ->
      caret.move(CaretPosition(document.text.view().textLineAtOffset(caret.offset.toInt()).toChar))
    }
    wrapLine(undoGroupKey)
  }
}

/**
 * Inserting "\n" at the line start pushes the current line down. The caret is then moved up onto
 * the new empty line, where insertDesiredIndentAtCarets applies because the caret sits at the
 * start of an empty line, and End places the caret after that indent.
 */
fun MutableEditor.newLineAbove(undoGroupKey: UndoGroupKey? = null) {
  command(EditorCommandType.EDIT, undoGroupKey ?: defaultGroupKey(EditorCommandType.EDIT)) {
    moveAllCarets { caret ->
      caret.move(CaretPosition(document.text.view().textLineAtOffset(caret.offset.toInt()).fromChar))
    }
    insertAtAllCarets("\n")
    // Put the caret on the freshly inserted line above.
    moveAllCarets { caret ->
      document.text.view().textLineAtOffset(caret.offset.toInt()).prev()?.fromChar?.let {
        caret.move(CaretPosition(it))
      }
    }
    insertDesiredIndentAtCarets()
    navigateAllCarets(End)
  }
}

/**
 * Returns null for a blank line. Otherwise it takes the leaf at the line's first non-whitespace
 * character and returns the first of its ancestors that has a previous sibling, falling back to
 * root.
 */
fun nodeStartingFromTheLine(line: Long, root: SyntaxNode, text: Text): SyntaxNode? {
  val textView = text.view()
  val lineStart = textView.lineStartOffset(line.line)
  val lineEndOffset = textView.lineEndOffset(line.line)
  val lineStartAfterIndent = lineStart + textView.indentOfLine(line.line)
  if (lineStartAfterIndent == lineEndOffset) return null
  val firstNodeOnTheLine = root.leafByOffset(lineStartAfterIndent)
  return firstNodeOnTheLine?.ancestors()?.firstOrNull { it.prevSibling() != null } ?: root
}

/**
 * Builds the indent unit for the document's file address from its editor config.
 */
private suspend fun indent(document: DocumentEntity): String {
  val configs = document.getOrCreateEditorConfig()
  return configs.makeIndent(document.location?.fileAddress)
}

/**
 * "tab" gives a single tab and "space" gives indentSize spaces. Any other style gives four spaces,
 * and the size is then not read.
 */
fun EditorConfigs.makeIndent(path: FileAddress?): String {
  val style = indentStyle(path)
  if (style == "tab") return "\t"
  val size = indentSize(path)
  return if (style == "space") " ".repeat(size) else "    "
}

/**
 * Registers the indent paste processor, plus a file-template processor that reindents every line,
 * 0 through lineCount - 1. It is skipped when there is no AST at the primary caret or no indenter.
 */
fun ContributionScope.languageIndentExt(pluginScope: PluginScope) {
  editorPasteProcessor(indentPasteProcessor(pluginScope))

  fileTemplatesProcessor(
    FileTemplateProcessor {
      val document = it.document

      val ast = it.getActualAstAtOffset(it.multiCaret.primaryCaret.offset)

      if (ast != null) {
        val indenter = document.indenter
        if (indenter != null) {
          val indent = makeIndentSetOfLinesOperation(
            it.multiCaret,
            0..document.text.lineCount - 1,
            ast,
            indenter,
            IndentingContext.from(document)
          )
          it.document.edit(indent)
        }
      }
    }
  )
}
