/*
 * Registers Enter-key typing assists on a TypingAssistsBuilder and provides the TransientEditor
 * helpers they call. A handler reads the caret's line, changes the text through insertBeforeCaret
 * or document.edit, then re-reads the AST so the indenter works on the edited text.
 * calcNewLineIndent then turns an offset into an indent string. Each handler returns
 * stopPropagation when it has handled the key, or continuePropagation so later assists can try.
 * Within a handler the order is fixed: insert the newline, re-read the AST, then insert the indent
 * at the caret's new offset.
 */
package fleet.frontend.lang.typingAssist

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.editor.TransientEditor
import andel.editor.carets
import andel.editor.deleteAfterCaret
import andel.editor.deleteAfterCaretOperation
import andel.editor.deleteBeforeCaretsOperation
import andel.editor.insertBeforeCaret
import andel.editor.moveCaret
import andel.editor.moveCarets
import andel.editor.substring
import andel.operation.Operation
import andel.operation.plus
import andel.text.TextLine
import andel.text.TextRange
import andel.text.charSequence
import andel.text.dropLeadingWhitespace
import andel.text.leadingWhiteSpaceAtOffset
import andel.text.textLineAtOffset
import andel.text.trailingWhiteSpaceAtOffset

import com.jetbrains.rhizomedb.DbContext

import fleet.ast.AST
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.trimTrailingSpacesOnSave
import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.CommonTypingSettingsValues
import fleet.frontend.editor.typing.SelectionType
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.editor.typing.TypingAssistsPriority
import fleet.frontend.lang.Indent
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.enterHandler.enterHandlers
import fleet.frontend.lang.enterHandler.performEnterWithIndenter
import fleet.frontend.lang.indent.desiredIndent
import fleet.frontend.lang.indent.indenter
import fleet.frontend.settings.queryFrontendSettings

/**
 * Runs at MIN priority for a single caret, and only when autoIndent is smart or not set.
 */
fun TypingAssistsBuilder.enterIndentAware(trimStartOfWrappedLine: Boolean) {
    enter(id = "all:indent-aware-enter") {
        selectionFilter = onlyCaret
        priority = TypingAssistsPriority.MIN
        condition(
            equals(
                settingKey = CommonTypingSettingsKeys.autoIndent,
                value = or(
                    CommonTypingSettingsValues.smart,
                    null
                )
            )
        )
        handler {
            if (trimStartOfWrappedLine) {
                // Remove the whitespace that directly follows the caret before splitting the line.
                trimStartOfLineAfterTheCaret(
                    document.text.mutableView().textLineAtOffset(currentCaret.offset.toInt()),
                    currentCaret
                )
            }
            // Trimming deletes only after the caret, so its offset is the same as before the trim.
            val caretOffset = currentCaret.offset
            val line = document.text.view().textLineAtOffset(caretOffset.toInt())
            val start =  line.fromChar
            val preline = document.text.view().charSequence(start, caretOffset)
            //if current line (which is split after enter on newline) consist of whitespaces only
            // then after enter there are no auto indent, just split the current line and insert whitespaces from the current line
            if (preline.isBlank()) {
                // For a line "    |" this inserts "\n    ", so both lines keep the same whitespace
                // and no indenter is asked.
                insertBeforeCaret("\n$preline")
                return@handler stopPropagation
            }
            val handlers = document.enterHandlers()
            // preprocessEnter runs on every handler before the newline exists, and
            // postProcessEnter runs after the indent is in place, so each handler sees the text
            // before and after the split.
            for (handler in handlers) with(handler) { preprocessEnter() }
            insertBeforeCaret("\n")
            // The AST is fetched after the newline so the indent is computed for the new line; the
            // !! throws if no AST is available.
            val newAST = getActualAST()!!
            val newindent = calcNewLineIndent(newAST, currentCaret.offset)
            if (newindent != null) {
                insertBeforeCaret(newindent)
            }
            for (handler in handlers) with(handler) { postProcessEnter() }
            stopPropagation
        }
    }
}

/**
 * Counts the whitespace between the caret and the line end and deletes it; for "ab|  cd" two
 * characters go. If the rest of the line is only whitespace, indexOfFirst gives -1 and the whole
 * remainder is deleted.
 */
private fun TransientEditor.trimStartOfLineAfterTheCaret(
    line: TextLine,
    caret: Caret
) {
    val caretOffset = caret.offset
    val caretInside = line.text(caretOffset, line.toChar)

    val emptyCharPrefixCount = caretInside.indexOfFirst { ch ->
        !ch.isWhitespace()
    }.let {
        if (it == -1) caretInside.length else it
    }
    if (emptyCharPrefixCount > 0) {
        deleteAfterCaret(emptyCharPrefixCount)
    }
}

/**
 * Registration happens each time this getter is read. The assist handles Enter only when the text
 * before the caret is blank, and it copies that text onto the new line.
 */
val TypingAssistsBuilder.enterAtEmptyLine: Unit
    get() {
        enter(id = "all:enter-at-empty-line") {
            selectionFilter = onlyCaret
            handler {
                val offset = currentCaret.offset
                val line = document.text.view().textLineAtOffset(offset.toInt())
                val fragment = document.text.substring(TextRange(line.fromChar, offset))
                // A prefix such as "  x" is not blank, so other assists get the key.
                if (!fragment.isBlank()) {
                    return@handler  continuePropagation
                }
                insertBeforeCaret("\n$fragment")
                stopPropagation
            }
        }
    }


/**
 * Unlike the other assists, this one accepts any selection type.
 */
fun TypingAssistsBuilder.enterInBrace(lBrace: Any, rBrace: Any) {
    enter(id = "all:enterInBrace(${lBrace},${rBrace}") {
        selectionFilter = SelectionType.anything
        handler {
            if (tryHandleEnterInBrace(lBrace, rBrace)) {
                stopPropagation
            } else {
                continuePropagation
            }
        }
    }
}

// Puts the closing brace on its own line, indents both new lines and moves the caret to the inner one.
suspend fun TransientEditor.tryHandleEnterInBrace(
    lBrace: Any,
    rBrace: Any
): Boolean {
    // Returns false whenever there is no AST or the caret is not between the given brace leaf
    // types, so the caller keeps propagating.
    val ast = getActualAST() ?: return false
    val root = ast.root()
    val text = document.text
    val caretOffset = currentCaret.offset
    val leadingWsLen = text.view().leadingWhiteSpaceAtOffset(caretOffset.toInt())
    val trailingWsLen = text.view().trailingWhiteSpaceAtOffset(caretOffset.toInt())
    // The left leaf is taken one character before the whitespace that precedes the caret, and the
    // right leaf just after the whitespace that follows it. Whitespace around the caret therefore
    // does not stop a match.
    val left = root.leafByOffset(caretOffset - leadingWsLen - 1) //offset of left brace
    val right = root.leafByOffset(caretOffset + trailingWsLen)
    if (left == null || right == null) {
        return false
    }
    if (left.type == lBrace && right.type == rBrace) {
        // Everything between the braces is replaced by "\n\n", which gives an inner line and a
        // line for the closing brace.
        val place = text.view().string(left.endOffset.toInt(), right.startOffset.toInt())
        document.edit(
            Operation.replaceAt(
                left.endOffset,
                place,
                "\n\n",
                text.charCount
            )
        )
        val newAST = getActualAST() ?: return false
        // Both indents are computed on the same AST before either is inserted. Offset +1 is the
        // inner line and +2 is the brace line.
        val newIndent = calcNewLineIndent(newAST, left.endOffset + 1) ?: ""
        val braceIndent = calcNewLineIndent(newAST, left.endOffset + 2) ?: ""
        document.edit(
            Operation.insertAt(
                left.endOffset + 1,
                newIndent,
                document.text.charCount,
            )
        )
        // The second insert is shifted by newIndent.length. For example, with left.endOffset 10
        // and newIndent "    ", the inner indent goes in at 11 and the brace indent at 16.
        document.edit(
            Operation.insertAt(
                left.endOffset + 2 + newIndent.length,
                braceIndent,
                document.text.charCount,
            )
        )
        // With the same numbers, the caret lands at 15, just after the inner line's indent.
        moveCarets(listOf(Caret(CaretPosition(left.endOffset + 1 + newIndent.length), currentCaret.caretId)))
        return true
    }
    return false
}

/**
 * The !! on the AST and on the indenter throw when the document has neither.
 */
suspend fun TransientEditor.legacyEnterHandler() {
    removeLeadingWhitespacesAroundCaretsAtEndOfLine()
    insertBeforeCaret("\n")
    val ast = getActualAST()!!
    val offset = currentCaret.position.offset
    val indenter = document.indenter!!
    val indent = desiredIndent(offset, ast, indenter, document, IndentingMode.ADJUST_ON_ENTER)
    insertBeforeCaret(indent)
}

fun TransientEditor.removeLeadingWhitespacesAroundCaretsAtEndOfLine() {
    // Returns early only when a DbContext is bound and trimming of trailing spaces is off. Without
    // a bound context, the trimming always runs.
    if (DbContext.isBound() && !queryFrontendSettings(trimTrailingSpacesOnSave)){
        return
    }
    val text = document.text
    val view = text.view()
    // For each caret, whitespace before it is deleted only if non-blank text precedes it on the
    // line. "foo  |" loses two spaces, while "    |" is skipped and keeps its indentation.
    val leadingWhitespaceBeforeCarets = carets.mapNotNull {
        val leadingWhitespaceCount = text.view().leadingWhiteSpaceAtOffset(it.offset.toInt()).toLong()
        val lineStartOffset = text.view().let { view ->
            view.textLineAtOffset(it.offset.toInt())
        }.fromChar
        if (lineStartOffset == it.offset - leadingWhitespaceCount) {
            null
        }
        else {
            it.caretId to leadingWhitespaceCount
        }
    }
    val caretOperation = deleteBeforeCaretsOperation(leadingWhitespaceBeforeCarets.toMap())
    // Whitespace after every caret is removed as well.
    val wsOp = deleteAfterCaretOperation(carets.associate {
        it.caretId to view.trailingWhiteSpaceAtOffset(it.offset.toInt()).toLong()
    })
    // Both operations are built from the same pre-edit text and applied as one combined edit.
    document.edit(caretOperation + wsOp)
}

/**
 * Returns null when the document has no indenter or the indenter gives no indent; callers fall
 * back to "" or insert nothing.
 */
fun TransientEditor.calcNewLineIndent(ast: AST<*>, offset: Long): String?{
    val indenter = document.indenter
    if (indenter != null) {
        val indent: Indent? = indenter.indent(offset, ast.root(), IndentingContext.from(document), IndentingMode.ADJUST_ON_ENTER)
        if  (indent != null) {
            return indent.indent
        }
    }
    return null
}

/**
 * This overload fetches the current AST itself and throws if there is none.
 */
private suspend fun TransientEditor.calcNewLineIndent(indentOffset: Long): String? {
    val indenter = document.indenter ?: return null
    val newAST = getActualAST()!!

    val indent: Indent? = indenter.indent(indentOffset, newAST.root(), IndentingContext.from(document), IndentingMode.ADJUST_ON_ENTER)
    if (indent != null) {
        return indent.indent
    }
    return null
}


/**
 * When Enter splits a line comment, the text after the caret is made into a comment on the new
 * line.
 */
fun TypingAssistsBuilder.endLineCommentEnterHandler(
    lineCommentToken: Any,
    lineCommentPrefix: String = "//"
) {
    enter("all:enter-at-end-line-comment") {
        selectionFilter = onlyCaret
        handler {
            val ast = getActualAST()!!
            val root = ast.root()
            val offset = currentCaret.offset
            val element = root.leafByOffset(offset) ?: return@handler continuePropagation
            if (element.type != lineCommentToken) return@handler continuePropagation
            // With the caret at the comment's start, a plain Enter already moves the whole comment
            // down, so other assists handle it.
            if (offset == element.startOffset) return@handler continuePropagation

            val line = document.text.view().textLineAtOffset(offset.toInt()).fragment(offset).asCharSequence()
            // If only whitespace follows the caret, there is nothing to carry over.
            if (line.all { it.isWhitespace() }) return@handler continuePropagation

            val documentLength = document.text.charCount
            // Spaces after the prefix in the current comment are reused; "//  foo" yields two
            // spaces.
            val textAfterPrefix = element.text.drop(lineCommentPrefix.length)
            val existingSpaces = textAfterPrefix.takeWhile { it == ' ' }

            val lineFragmentAfterCaretChar = document.text.view().textLineAtOffset(offset.toInt())
                .fragment(offset)
            // Skip the whitespace between the caret and the rest of the line
            val lineAfterCaret = dropLeadingWhitespace(lineFragmentAfterCaretChar).asCharSequence()

            // Text without the prefix gets the prefix plus those spaces. Text that already has the
            // prefix but no space after it gets only the spaces.
            if (!lineAfterCaret.startsWith(lineCommentPrefix)) {
                document.edit(Operation.insertAt(lineAfterCaret.fromChar, lineCommentPrefix + existingSpaces, documentLength))
            } else if (!lineAfterCaret.startsWith(lineCommentPrefix + " ")) {
                document.edit(Operation.insertAt(lineAfterCaret.fromChar + lineCommentPrefix.length, existingSpaces.toString(), documentLength))
            }

            val indenter = document.indenter
            performEnterWithIndenter(indenter)
            // After the indented Enter, the caret moves forward by the length of the prefix and
            // spaces, so typing continues after them.
            moveCaret(currentCaret.offset + lineCommentPrefix.length + existingSpaces.length)

            stopPropagation
        }
    }
}
