/*
 * Registers the sample language with the module: its parser, token highlighter, brace matcher,
 * node aspects, comment prefixes, enter and backspace assists, and quote handling. Most
 * registrations go into the db inside `change` blocks or through `aspects`, which stores one
 * NodeAspectEntity per (aspect id, node type) pair. The module's code later finds these
 * registrations by SampleLanguageId or by node type. SampleDeclaration and SampleBraceMatcher read
 * the parsed tree's children and leaves to name symbols and to find brace pairs.
 */
package example.sample

import andel.text.TextRange

import fleet.api.workspace.document.LanguageId
import fleet.ast.AST
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.compose.theme.ThemeKey
import fleet.frontend.editor.typing.typingAssists
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.BinaryExpression
import fleet.frontend.lang.BraceMatcherEntity
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.EnterHandlerEntity
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.LAngleBraceNodeAspect
import fleet.frontend.lang.NodeHighlighterEntity
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.ParserEntity
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.QuoteHandlerEntity
import fleet.frontend.lang.aspects
import fleet.frontend.lang.enterHandler.EnterAfterUnmatchedBraceHandler
import fleet.frontend.lang.javaDocCommentFolding
import fleet.frontend.lang.multilineClikeCommentFolding
import fleet.frontend.lang.quoteHandler.SingleTokenAstQuoteHandler
import fleet.frontend.lang.registerDefaultBlock
import fleet.frontend.lang.typingAssist.autoCloseQuote
import fleet.frontend.lang.typingAssist.backspaceBrace
import fleet.frontend.lang.typingAssist.backspaceDeindent
import fleet.frontend.lang.typingAssist.backspaceQuote
import fleet.frontend.lang.typingAssist.backspaceSmart
import fleet.frontend.lang.typingAssist.backspaceSpace
import fleet.frontend.lang.typingAssist.embraceQuotes
import fleet.frontend.lang.typingAssist.enterAtEmptyLine
import fleet.frontend.lang.typingAssist.enterInBrace
import fleet.frontend.lang.typingAssist.enterInMultilineClikeComment
import fleet.frontend.lang.typingAssist.enterInSingleLineClikeComment
import fleet.frontend.lang.typingAssist.enterIndentAware
import fleet.frontend.lang.typingAssist.enterInsideQuotes
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.util.CancellationToken

import noria.model.components.editor.BraceMatcher
import noria.model.components.editor.TextAttributesKey

import samplelang.parser.SampleParser
import samplelang.parser.SampleTypes

/** The sample language's id; the start opens `.sample` files in it. */
val SampleLanguageId = LanguageId("sample")

/** A `fun` or `class` declaration as a symbol: named by its identifier, a `fun` shown with its parameter list. */
class SampleDeclaration(private val icon: ThemeKey<String>) : PresentableNodeAspect {
  // The symbol's id is the first IDENTIFIER child. If no child is an identifier, the result is
  // null.
  override fun id(node: SyntaxNode): SyntaxNode? = node.children().firstOrNull { it.type == SampleTypes.IDENTIFIER }

  override fun presentation(node: SyntaxNode): String? {
    // With no name, the node has no presentation at all, and the parameter list is never read.
    val name = name(node) ?: return null
    // Any declaration with a PAREN_GROUP child gets that child's text appended, a class too.
    // Without one, only the name is shown: a name `greet` with a group `(x: Int)` gives `greet(x:
    // Int)`.
    val parameters = node.children().firstOrNull { it.type == SampleTypes.PAREN_GROUP }?.text ?: ""
    return "$name$parameters"
  }

  // Each instance returns the one key it was built with. The registrations below pass `function`
  // and `class`.
  override fun icon(node: SyntaxNode): ThemeKey<String> = icon
}

/**
 * Token types missing from this map get no key, because the highlighter lambda below uses
 * listOfNotNull. The three comment tokens all share the `comment` key.
 */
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

/** `<` suggests its `>` after a type-like name. */
class SampleLAngleBrace : LAngleBraceNodeAspect(SampleTypes.LT, SampleTypes.GT) {
  /**
   * The sample WHITESPACE token is the only type listed here as whitespace.
   */
  override val whiteSpaceNodeTypes: Collection<Any> = listOf(SampleTypes.WHITESPACE)

  /**
   * The offset is not consulted. A `>` is suggested only when the element before the `<` is an
   * IDENTIFIER that isTypeLikeIdentifier accepts.
   */
  override fun shouldSuggestClosing(prevElement: SyntaxNode, offset: Long): Boolean =
    prevElement.type == SampleTypes.IDENTIFIER && isTypeLikeIdentifier(prevElement)
}

/** The `{}`, `()` or `[]` pair of the group whose brace is at the offset or just before it. */
object SampleBraceMatcher : BraceMatcher<AST<*>> {
  /**
   * Openers and closers are checked as sets, not as matched kinds.
   */
  private val openers = setOf(SampleTypes.LBRACE, SampleTypes.LPAREN, SampleTypes.LBRACKET)
  private val closers = setOf(SampleTypes.RBRACE, SampleTypes.RPAREN, SampleTypes.RBRACKET)

  /**
   * The matcher tries the leaf at the offset first, then the leaf just before it, so a caret right
   * after a brace also matches. In `{x}` with the caret at 3, if the leaf at 3 is not a brace, the
   * `}` at 2 is used: its parent's first and last children give [0,1) and [2,3).
   */
  override fun findBraces(ast: AST<*>?, offset: Long, cancellationToken: CancellationToken): List<TextRange> {
    // With no AST, no braces are matched.
    val root = ast?.root() ?: return emptyList()
    val group = listOf(offset, offset - 1).firstNotNullOfOrNull { at ->
      root.leafByOffset(at)?.takeIf { it.type in openers || it.type in closers }?.parent()
    } ?: return emptyList()
    // If the group does not start with an opener or end with a closer, as in an unclosed group,
    // the result is empty.
    val opening = group.firstChild()?.takeIf { it.type in openers } ?: return emptyList()
    val closing = group.lastChild()?.takeIf { it.type in closers } ?: return emptyList()
    return listOf(opening.textRange, closing.textRange)
  }
}

/**
 * Registers the sample language with the module, as a language plug-in does: its blocks and binary
 * expressions get the module's indent aspects, its declarations are symbols, its tokens are highlighted,
 * its multi-line comments fold, its brace pairs match, `<` may get its `>` and its parser gives its documents' syntax.
 */
fun ContributionScope.registerSampleLanguage() {
  // documentSyntaxEntity looks up NodeHighlighterEntity by language id and adds one highlighting
  // addition per match. A sample document's syntax therefore picks up the highlighter created
  // here.
  change {
    ParserEntity.new(ParserEntity.languageIdAttr to SampleLanguageId, ParserEntity.parserAttr to SampleParser::parse)
    // For each node, the highlighter gives zero keys or one key, taken from highlightKeys.
    NodeHighlighterEntity.new(
      NodeHighlighterEntity.LanguageIdAttr to SampleLanguageId,
      NodeHighlighterEntity.HighlighterAttr to { node: SyntaxNode -> listOfNotNull(highlightKeys[node.type]) },
    )
    BraceMatcherEntity.new(BraceMatcherEntity.languageIdAttr to SampleLanguageId, BraceMatcherEntity.matcherAttr to SampleBraceMatcher)
  }
  // The registrar calls each factory once, at registration. All nodes of a type therefore share
  // the one stored aspect instance.
  aspects {
    registerDefaultBlock(SampleTypes.BLOCK) { BaseBraceBlock(SampleTypes.LBRACE, SampleTypes.RBRACE, NodeIndentGuideType.Regular) }
    // The predicate passed to BinaryExpression accepts every child except WHITESPACE and OPERATOR
    // nodes.
    register(NodeIndentAspect.Id, SampleTypes.BINARY_EXPRESSION) {
      BinaryExpression({ it.type != SampleTypes.WHITESPACE && it.type != SampleTypes.OPERATOR })
    }
    // Functions and classes get separate SampleDeclaration instances, which differ only in their
    // icon key.
    register(PresentableNodeAspect.Id, SampleTypes.FUN_DECLARATION) { SampleDeclaration(ThemeKey("function")) }
    register(PresentableNodeAspect.Id, SampleTypes.CLASS_DECLARATION) { SampleDeclaration(ThemeKey("class")) }
    register(FoldableNodeAspect.Id, SampleTypes.BLOCK_COMMENT) { multilineClikeCommentFolding }
    register(FoldableNodeAspect.Id, SampleTypes.DOC_COMMENT) { javaDocCommentFolding }
    // Only `<` is registered here, not `>`. The host's typing hook reads the BraceNodeAspect of a
    // typed brace, so a typed `<` reaches this aspect.
    register(BraceNodeAspect.Id, SampleTypes.LT) { SampleLAngleBrace() }
  }
  registerSampleComments()
  registerSampleEnterAndBackspace()
  registerSampleQuotes()
}

/** Enter and Backspace: the assists a C-like language uses, and the enter handler that closes an unmatched `{`. */
private fun ContributionScope.registerSampleEnterAndBackspace() {
  aspects {
    // The curly braces are registered here, alongside the enter handler that uses them.
    register(BraceNodeAspect.Id, SampleTypes.LBRACE) { SampleCurlyBrace.LEFT }
    register(BraceNodeAspect.Id, SampleTypes.RBRACE) { SampleCurlyBrace.RIGHT }
  }
  change {
    // The handler receives both enum entries, so it sees both the left and the right curly brace.
    EnterHandlerEntity.new(EnterHandlerEntity.languageIdAttr to SampleLanguageId,
                           EnterHandlerEntity.handlerAttr to EnterAfterUnmatchedBraceHandler(SampleCurlyBrace.entries))
  }
  typingAssists(SampleLanguageId) {
    enterAtEmptyLine
    // The enter-in-brace assist covers `{}` and `()`, but not `[]`.
    enterInBrace(SampleTypes.LBRACE, SampleTypes.RBRACE)
    enterInBrace(SampleTypes.LPAREN, SampleTypes.RPAREN)
    // Block and doc comments get the multi-line assist, and line comments get the single-line one.
    enterInMultilineClikeComment(SampleTypes.BLOCK_COMMENT)
    enterInMultilineClikeComment(SampleTypes.DOC_COMMENT)
    enterInSingleLineClikeComment(SampleTypes.LINE_COMMENT)
    enterIndentAware(trimStartOfWrappedLine = true)
    // backspaceBrace is called with no arguments.
    backspaceBrace()
    backspaceSpace
    backspaceSmart
    backspaceDeindent
  }
}

/** Quotes: the literal tokens' quote handlers and the quote typing assists. */
private fun ContributionScope.registerSampleQuotes() {
  change {
    // Each literal token gets its own handler, and the same character serves as both its opening
    // and closing quote.
    for ((token, quote) in listOf(SampleTypes.STRING to "\"", SampleTypes.CHAR to "'")) {
      QuoteHandlerEntity.new(QuoteHandlerEntity.languageIdAttr to SampleLanguageId,
                             QuoteHandlerEntity.handlerAttr to SingleTokenAstQuoteHandler(listOf(token), quote, quote))
    }
  }
  typingAssists(SampleLanguageId) {
    // The string passes both quote characters, `"` and `'`.
    autoCloseQuote("\"'")
    embraceQuotes("\"'")
    // Only STRING tokens get the enter-inside-quotes assist, not CHAR tokens.
    enterInsideQuotes(SampleTypes.STRING)
    backspaceQuote("\"'")
  }
}
