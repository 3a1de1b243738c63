package example.sample

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.compose.theme.ThemeKey
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.BinaryExpression
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeHighlighterEntity
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.aspects
import fleet.frontend.lang.javaDocCommentFolding
import fleet.frontend.lang.multilineClikeCommentFolding
import fleet.frontend.lang.registerDefaultBlock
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
}
