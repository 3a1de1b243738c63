package fleet.frontend.lang.typingAssist

import andel.editor.AnchorLifetime
import andel.editor.TransientEditor
import andel.editor.insertBeforeCaret
import andel.editor.setCaretAtOffset
import andel.operation.Operation
import andel.operation.Sticky
import andel.operation.plus
import andel.text.Text
import andel.text.TextLine
import andel.text.charSequence
import andel.text.indentOfLine
import andel.text.textLineAtOffset
import andel.text.textLines

import boringFormatter.TextContent
import boringFormatter.getAbsoluteIndentSize
import boringFormatter.indenter.IndentingEditorSettings
import boringFormatter.indenter.getAbsoluteIndentSize
import boringFormatter.indenter.getIndentString

import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.leafLeft
import fleet.com.jetbrains.lang.syntax.leafRight
import fleet.frontend.editor.editorconfig.getFileAddress
import fleet.frontend.editor.editorconfig.getTypingSettings
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.lang.formatter.FleetTextContent
import fleet.frontend.lang.formatter.toIndentingEditorSettings

/**
 * Only getIndent uses this, to count a line's leading spaces and tabs.
 */
private val WHITESPACES = arrayOf(' ', '\t')

/**
 Handles typed "enter" in a multiline comment:

 * Adds a "*" at the beginning of the next line
 * Indents the new line
 * Closes comment
 */

fun TypingAssistsBuilder.enterInMultilineClikeComment(commentTokenType: Any) {
  enter("all:enter-in-clike-multiline-comment") {
    // Only a bare caret is handled; a caret with a selection is left to other handlers.
    selectionFilter = onlyCaret
    handler { _ ->
      val ast = getActualAST()
      // At the very end of an unterminated comment at end of file there is no leaf at the caret, so
      // the leaf just before it is tried; a caret after a closed comment is outside it.
      val element = ast?.root()?.leafByOffset(currentCaret.offset)
                    ?: ast?.root()?.leafByOffset(currentCaret.offset - 1)?.takeUnless { it.text.length >= 4 && it.text.endsWith("*/") }
                    ?: return@handler continuePropagation
      if (element.type == commentTokenType && element.text.startsWith("/*")) {
        // A false result means no pre-edit was made, so a plain line break is typed and no other
        // handler runs.
        if (!tryPreProcessEnterInMultilineComment(this, element))
          return@handler plainTextEnterHandler().let { _ -> stopPropagation }
        legacyEnterHandler()
        // The pre-edit and the legacy enter changed the document, so the tree is read again before
        // re-indenting.
        val afterEnter = getActualAST()
        val elementAfterEnter = afterEnter?.root()?.leafByOffset(currentCaret.offset)
                                ?: afterEnter?.root()?.leafByOffset(currentCaret.offset - 1) ?: return@handler stopPropagation
        if (elementAfterEnter.type == commentTokenType)
          postProcessEnterInMultilineComment(this, elementAfterEnter)
        else
          return@handler stopPropagation
        stopPropagation
      }
      else continuePropagation
    }
  }
}

/**
 Handles typed "enter" in an end line comment:

 * Adds "//" at the beginning of the next line
 * Indents    the new line
 */

fun TypingAssistsBuilder.enterInSingleLineClikeComment(commentTokenType: Any) {
  enter("all:enter-in-clike-end-line-comment") {
    selectionFilter = onlyCaret
    handler { _ ->
      val ast = getActualAST()
      val node = ast?.root()?.leafByOffset(currentCaret.offset)
      // A caret exactly at a leaf's start is before that leaf, not inside it, so enter is left to
      // other handlers.
      if (node != null && node.startOffset == currentCaret.offset)
        return@handler continuePropagation
      if (node != null && node.type == commentTokenType && node.text.startsWith("//")) {
        processEnterInCEndLineComment(this, node)
        stopPropagation
      }
      else continuePropagation
    }
  }
}

private fun tryPreProcessEnterInMultilineComment(editor: TransientEditor, wholeComment: SyntaxNode): Boolean {
  val offset = editor.currentCaret.offset

  // When code precedes the comment on its line, returning false gives a plain line break without
  // asterisks or closing.
  if (!wholeComment.isFirstNonWsAfterNewline()) return false

  val editorConfigSettings = toIndentingEditorSettings(editor.document.getTypingSettings(), editor.document.getFileAddress())
  val oldLines = editor.document.text.view().textLines()
  val commentStartLine = oldLines.atCharOffset(wholeComment.startOffset)
  val caretLine = oldLines.atCharOffset(offset)
  val isSingleLineComment = wholeComment.isSingleLineNode(editor.document.text)

  //do nothing if the caret stands right before the leading asterisk of a line
  val isCaretBeforeFirstAsterisk =
    !isSingleLineComment &&
    editor.document.text.view().charSequence().nextNonWhiteSpace(offset) == '*' &&
    editor.document.text.view().charSequence().prevNonWhiteSpaceSymbolOnTheLine(offset) == null
  val commentEnd = "*/"

  if (isCaretBeforeFirstAsterisk) return false

  // The slice runs from the comment start to the caret; a caret between "/" and "*" yields "/", so
  // nothing is done.
  val textBeforeCaret = wholeComment.text.subSequence(0, (offset - wholeComment.startOffset).toInt())
  if (!textBeforeCaret.startsWith("/*"))
    return false

  // A missing setting counts as enabled; only an explicit value other than "true" turns asterisks
  // off.
  val leadingAsterisksEnabled =
    editor.document.getTypingSettings().readSettings("ij_java_doc_enable_leading_asterisks", editor.document.getFileAddress())
      .let { value -> value == null || value == "true" }
  val shouldClose = commentStartLine.lineNumber >= caretLine.lineNumber &&
                    !wholeComment.text.endsWith(commentEnd)
  // Asterisks are added on the first line, in a comment that fits on one line, or where the caret
  // line already starts with "*".
  val shouldAddAsterisk = leadingAsterisksEnabled && (
    caretLine.lineNumber == commentStartLine.lineNumber ||
    isSingleLineComment ||
    caretLine.startsFromAsterisk())
  val length = editor.document.text.charCount
  var op = Operation.empty()
  if (shouldAddAsterisk)
    op += Operation.insertAt(offset, "* ", length)

  val commentEndIndent = getIndentString(editorConfigSettings, caretLine.getAbsoluteIndentSize(editorConfigSettings) + 1)
  if (shouldClose)
    // The closing goes at the end of the caret line, so any text after the caret stays inside the
    // comment.
    op += Operation.insertAt(caretLine.toChar, "\n$commentEndIndent*/", length)
  else if (shouldAddAsterisk && isSingleLineComment)
    op += Operation.insertAt(wholeComment.endOffset - 2, "\n" + commentEndIndent, length)
  editor.document.edit(op)
  return true
}

private fun Text.lineNumber(offset: Long): Long {
  return view().textLines(true).offsetToLineNumber(offset)
}

/**
 * A leaf is compared by its own start and end lines; otherwise its first child's start is compared
 * with its last child's end.
 */
private fun SyntaxNode.isSingleLineNode(text: Text): Boolean {
  val firstChild = firstChild()
  val lastChild = lastChild()
  return if (firstChild == null && lastChild == null) {
    text.lineNumber(startOffset) == text.lineNumber(endOffset)
  }
  else {
    text.lineNumber(firstChild!!.startOffset) == text.lineNumber(lastChild!!.endOffset)
  }
}

/**
 * Walks leaves leftward from this node. The start of the file, or any leaf holding a newline,
 * gives true; blank leaves are skipped; any other text gives false.
 */
fun SyntaxNode.isFirstNonWsAfterNewline(): Boolean {
  var node: SyntaxNode? = this
  while (true) {
    node = node?.leafLeft()
    if (node == null) return true
    if (node.text.contains("\n")) return true
    if (node.text.isBlank()) continue
    return false
  }
}

/**
 * Checks the text after the line's indent, so "   * x" is true and "   x *" is false.
 */
fun TextLine.startsFromAsterisk(): Boolean {
  return subSequence(indentOfLine()).asCharSequence().startsWith("*")
}

private fun TextLine.getAbsoluteIndentSize(config: IndentingEditorSettings): Int {
  return getAbsoluteIndentSize(config, asCharSequence())
}

/**
 * The caret is expected on the line just created by enter. That line's indent is replaced, and the
 * caret is set past the new indent.
 */
private fun postProcessEnterInMultilineComment(editor: TransientEditor, wholeComment: SyntaxNode) {
  val offset = editor.currentCaret.offset
  val caretLine = editor.document.text.view().textLines().atCharOffset(offset)
  val config = toIndentingEditorSettings(editor.document.getTypingSettings(), editor.document.getFileAddress())

  if (!wholeComment.isFirstNonWsAfterNewline()) {
    //indent node on its editor settings
    val lineIndentSize = getAbsoluteIndentSize(wholeComment, FleetTextContent(editor.document.text), config)
    val newIndentString = getIndentString(config, lineIndentSize)
    editor.replaceIndent(caretLine, newIndentString)
    editor.setCaretAtOffset(caretLine.fromChar + newIndentString.length)
    return
  }
  // On the document's first line there is no line above, and nothing is changed.
  val prevToCaretLine = caretLine.prev()
  if (prevToCaretLine != null) {
    val prevLineCharSeq = prevToCaretLine.asCharSequence()
    if (prevLineCharSeq.isBlank()) {
      val prevNonEmptyLine = prevNonBlankLine(caretLine) ?: return
      val isAsterisk = prevNonEmptyLine.startsFromAsterisk()
      val plusOne = if (isAsterisk) 0 else 1
      val indentAbsoluteSize = prevNonEmptyLine.getAbsoluteIndentSize(config)
      val newIndentString = getIndentString(config, indentAbsoluteSize + plusOne)
      editor.replaceIndent(caretLine, newIndentString)
      editor.setCaretAtOffset(caretLine.fromChar + newIndentString.length)
      return
    }
    val lineIndentSize = getAbsoluteIndentSize(config, prevLineCharSeq)
    val starIndentSize = if (caretLine.lineNumber - 1 == editor.document.text.lineNumber(wholeComment.startOffset)) lineIndentSize + 1 else lineIndentSize
    val newIndentString = getIndentString(config, starIndentSize)
    val isAsterisk = caretLine.startsFromAsterisk()
    editor.replaceIndent(caretLine, newIndentString)
    // When the line already starts with "*", the caret skips two more characters, past "* ".
    editor.setCaretAtOffset(caretLine.fromChar + newIndentString.length + if (isAsterisk) 2 else 0)
    return
  }
}

/**
 * The line directly above the caret is skipped before any check, because the caller already found
 * it blank. Returns null when only blank lines lie above.
 */
private fun prevNonBlankLine(caretLine: TextLine): TextLine? {
  var prevNonEmptyLine = caretLine.prev()
  do {
    prevNonEmptyLine = prevNonEmptyLine?.prev()
  }
  while (prevNonEmptyLine != null && prevNonEmptyLine.asCharSequence().isBlank())
  return prevNonEmptyLine
}

/**
 * Only the line's leading whitespace is replaced; the caret is not moved here.
 */
fun TransientEditor.replaceIndent(currentLine: TextLine, newIndent: String) {
  document.edit(Operation.replaceAt(
    currentLine.fromChar,
    currentLine.subSequence(0, currentLine.indentOfLine()).toString(),
    newIndent,
    document.text.charCount))
}

private fun processEnterInCEndLineComment(editor: TransientEditor, node: SyntaxNode) {
  editor.insertBeforeCaret("\n")

  if (nextNonWhiteSpaceIsOnTheSameLine(node) || !node.isWhiteSpace()) {
    val offset = editor.currentCaret.offset
    val caretLine = editor.document.text.view().textLines().atCharOffset(offset)
    // Null means only spaces or tabs separate the caret from the new line's start. Otherwise the
    // line is left as the line break made it.
    val char = editor.document.text.view().charSequence().prevNonWhiteSpaceSymbolOnTheLine(offset)
    if (char == null) {
      // A right-sticky anchor follows the caret while the indent before it is replaced, so the
      // caret can be restored after the edit.
      val anchor = editor.document.createAnchor(offset, lifetime = AnchorLifetime.MUTATION, sticky = Sticky.RIGHT)
      val editorConfigSettings = toIndentingEditorSettings(editor.document.getTypingSettings(), editor.document.getFileAddress())
      val prefix = getTypeOfComment(node)
      editor.replaceIndent(caretLine, getNodeIndentString(editor, editorConfigSettings, node) + prefix)
      editor.document.resolveAnchor(anchor)?.let { mark -> editor.setCaretAtOffset(mark) }
    }
  }
}

/**
 * Converts the comment's character column into a visual indent. Example with tab width 4: on
 * "\tfoo(); // x", relative 8, minus 1 leading character, plus visual indent 4, gives 11.
 */
private fun getNodeIndentString(editor: TransientEditor, config: IndentingEditorSettings, comment: SyntaxNode): String {
  val relativeIndent = comment.offsetFromBeginningOfLine()
  val lineIndentSize = editor.document.text.view().textLineAtOffset(comment.startOffset.toInt()).getAbsoluteIndentSize(config)
  val symbolIndentSize = comment.getIndent(FleetTextContent(editor.document.text))
  val indentSize = relativeIndent - symbolIndentSize + lineIndentSize
  return if (indentSize < 0L) {
    ""
  }
  else {
    getIndentString(config, indentSize)
  }
}

private fun SyntaxNode.offsetFromBeginningOfLine(): Long {
  val lineStartOffset = startOffsetOfLine(this)
  return startOffset - lineStartOffset
}

/**
 * The newline-holding leaf may be the node itself or a leaf to its left; its end offset is used,
 * or 0 if none exists.
 */
private fun startOffsetOfLine(node: SyntaxNode): Long {
  val firstInLineNode = findPreviousLineBreak(node)
  return firstInLineNode?.endOffset ?: 0L
}

private fun findPreviousLineBreak(node: SyntaxNode): SyntaxNode? {
  var tmpNode = node
  while (!tmpNode.text.contains("\n")) {
    tmpNode = tmpNode.leafLeft() ?: return null
  }
  return tmpNode
}

/**
 * Counts raw leading space and tab characters, not visual width.
 */
private fun SyntaxNode.getIndent(text: TextContent): Long {
  val line = text.lineAtCharOffset(startOffset)
  val content: CharSequence = line.content
  return content.takeWhile { WHITESPACES.contains(it) }.length.toLong()
}

private fun getTypeOfComment(comment: SyntaxNode): String =
  when {
    // Four or more slashes are still continued as "/// ". "///x" gives "///", "// x" gives "// ",
    // and "//x" gives "//".
    comment.text.startsWith("/// ") || comment.text.startsWith("////") -> "/// "
    comment.text.startsWith("///") -> "///"
    comment.text.startsWith("// ") -> "// "
    else -> "//"
  }

private fun SyntaxNode.restOfLineIsEmpty(): Boolean = text.contains('\n') || !nextNonWhiteSpaceIsOnTheSameLine(this)
private fun SyntaxNode.isWhiteSpace(): Boolean = text.isBlank()

/**
 * Steps right across leaves that are a single space. It is false at the end of the file and
 * otherwise true if the next leaf holds no newline.
 */
private fun nextNonWhiteSpaceIsOnTheSameLine(node: SyntaxNode): Boolean {
  val rightLeaf = node.leafRight() ?: return false
  return when (rightLeaf.text) {
    " " -> {
      nextNonWhiteSpaceIsOnTheSameLine(rightLeaf)
    }
    else -> !rightLeaf.text.contains('\n')
  }
}

/**
 * Scans left from offset over spaces and tabs. Example: "ab  " with offset 4 gives 'b'. It is null
 * at the text start or the line start.
 */
fun CharSequence.prevNonWhiteSpaceSymbolOnTheLine(offset: Long): Char? {
  var i = offset
  while (i > 0 &&
         this[(i - 1).toInt()] != '\n' &&
         listOf(' ', '\t').contains(this[(i - 1).toInt()])) {
    i--
  }
  return if (i <= 0 || this[i.toInt() - 1] == '\n') {
    null
  }
  else {
    this[i.toInt() - 1]
  }
}

/**
 * Scans right from offset over spaces and tabs. It is null at the text end or at a newline;
 * otherwise it returns the first other character.
 */
fun CharSequence.nextNonWhiteSpace(offset: Long): Char? {
  var i = offset
  while (i < this.length &&
         this[i.toInt()] != '\n' &&
         listOf(' ', '\t').contains(this[i.toInt()])) {
    i++
  }
  return if (i >= this.length || this[i.toInt()] == '\n') {
    null
  }
  else {
    this[i.toInt()]
  }
}
