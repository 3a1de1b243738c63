package example.sample

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.compose.theme.ThemeKey
import fleet.frontend.editor.typing.typingAssists
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.BinaryExpression
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.EnterHandlerEntity
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeHighlighterEntity
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.aspects
import fleet.frontend.lang.enterHandler.EnterAfterUnmatchedBraceHandler
import fleet.frontend.lang.javaDocCommentFolding
import fleet.frontend.lang.multilineClikeCommentFolding
import fleet.frontend.lang.registerDefaultBlock
import fleet.frontend.lang.typingAssist.backspaceBrace
import fleet.frontend.lang.typingAssist.backspaceDeindent
import fleet.frontend.lang.typingAssist.backspaceSmart
import fleet.frontend.lang.typingAssist.backspaceSpace
import fleet.frontend.lang.typingAssist.enterAtEmptyLine
import fleet.frontend.lang.typingAssist.enterInBrace
import fleet.frontend.lang.typingAssist.enterInMultilineClikeComment
import fleet.frontend.lang.typingAssist.enterInSingleLineClikeComment
import fleet.frontend.lang.typingAssist.enterIndentAware
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope

import noria.model.components.editor.TextAttributesKey

import samplelang.parser.SampleTypes

/** The sample language's id; the start opens `.sample` files in it. */
val SampleLanguageId = LanguageId("sample")

/** A `fun` or `class` declaration as a symbol: named by its identifier, a `fun` shown with its parameter list. */
class SampleDeclaration(private val icon: ThemeKey<String>) : PresentableNodeAspect {
  override fun id(node: SyntaxNode): SyntaxNode? = node.children().firstOrNull { it.type == SampleTypes.IDENTIFIER }

  override fun presentation(node: SyntaxNode): String? {
    val name = name(node) ?: return null
    val parameters = node.children().firstOrNull { it.type == SampleTypes.PAREN_GROUP }?.text ?: ""
    return "$name$parameters"
  }

  override fun icon(node: SyntaxNode): ThemeKey<String> = icon
}

private val highlightKeys = mapOf(
  SampleTypes.KEYWORD to TextAttributesKey("keyword"),
  SampleTypes.STRING to TextAttributesKey("string"),
  SampleTypes.CHAR to TextAttributesKey("char"),
  SampleTypes.NUMBER to TextAttributesKey("number"),
  SampleTypes.LINE_COMMENT to TextAttributesKey("comment"),
  SampleTypes.BLOCK_COMMENT to TextAttributesKey("comment"),
  SampleTypes.DOC_COMMENT to TextAttributesKey("comment"),
)
/** The sample language's curly braces, as the enter handler counts them. */
enum class SampleCurlyBrace(override val isRight: Boolean) : BraceNodeAspect { LEFT(false), RIGHT(true) }

/**
 * Registers the sample language with the module, as a language plug-in does: its blocks and binary
 * expressions get the module's indent aspects, its declarations are symbols, its tokens are highlighted
 * and its multi-line comments fold.
 */
fun ContributionScope.registerSampleLanguage() {
  change {
    NodeHighlighterEntity.new(
      NodeHighlighterEntity.LanguageIdAttr to SampleLanguageId,
      NodeHighlighterEntity.HighlighterAttr to { node: SyntaxNode -> listOfNotNull(highlightKeys[node.type]) },
    )
  }
  aspects {
    registerDefaultBlock(SampleTypes.BLOCK) { BaseBraceBlock(SampleTypes.LBRACE, SampleTypes.RBRACE, NodeIndentGuideType.Regular) }
    register(NodeIndentAspect.Id, SampleTypes.BINARY_EXPRESSION) {
      BinaryExpression({ it.type != SampleTypes.WHITESPACE && it.type != SampleTypes.OPERATOR })
    }
    register(PresentableNodeAspect.Id, SampleTypes.FUN_DECLARATION) { SampleDeclaration(ThemeKey("function")) }
    register(PresentableNodeAspect.Id, SampleTypes.CLASS_DECLARATION) { SampleDeclaration(ThemeKey("class")) }
    register(FoldableNodeAspect.Id, SampleTypes.BLOCK_COMMENT) { multilineClikeCommentFolding }
    register(FoldableNodeAspect.Id, SampleTypes.DOC_COMMENT) { javaDocCommentFolding }
  }
  registerSampleComments()
  registerSampleEnterAndBackspace()
}

/** Enter and Backspace: the assists a C-like language uses, and the enter handler that closes an unmatched `{`. */
private fun ContributionScope.registerSampleEnterAndBackspace() {
  aspects {
    register(BraceNodeAspect.Id, SampleTypes.LBRACE) { SampleCurlyBrace.LEFT }
    register(BraceNodeAspect.Id, SampleTypes.RBRACE) { SampleCurlyBrace.RIGHT }
  }
  change {
    EnterHandlerEntity.new(EnterHandlerEntity.languageIdAttr to SampleLanguageId,
                           EnterHandlerEntity.handlerAttr to EnterAfterUnmatchedBraceHandler(SampleCurlyBrace.entries))
  }
  typingAssists(SampleLanguageId) {
    enterAtEmptyLine
    enterInBrace(SampleTypes.LBRACE, SampleTypes.RBRACE)
    enterInBrace(SampleTypes.LPAREN, SampleTypes.RPAREN)
    enterInMultilineClikeComment(SampleTypes.BLOCK_COMMENT)
    enterInMultilineClikeComment(SampleTypes.DOC_COMMENT)
    enterInSingleLineClikeComment(SampleTypes.LINE_COMMENT)
    enterIndentAware(trimStartOfWrappedLine = true)
    backspaceBrace()
    backspaceSpace
    backspaceSmart
    backspaceDeindent
  }
}
