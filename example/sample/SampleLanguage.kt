package example.sample

import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.BinaryExpression
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.aspects
import fleet.frontend.lang.registerDefaultBlock
import fleet.kernel.plugins.ContributionScope

import samplelang.parser.SampleTypes

/** The sample language's id; the start opens `.sample` files in it. */
val SampleLanguageId = LanguageId("sample")

/**
 * Registers the sample language with the module, as a language plug-in does: its blocks and binary
 * expressions get the module's indent aspects.
 */
fun ContributionScope.registerSampleLanguage() {
  aspects {
    registerDefaultBlock(SampleTypes.BLOCK) { BaseBraceBlock(SampleTypes.LBRACE, SampleTypes.RBRACE, NodeIndentGuideType.Regular) }
    register(NodeIndentAspect.Id, SampleTypes.BINARY_EXPRESSION) {
      BinaryExpression({ it.type != SampleTypes.WHITESPACE && it.type != SampleTypes.OPERATOR })
    }
  }
}
