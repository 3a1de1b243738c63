/*
 * Supplies rhizomedb with the language-support entity types: parsers, highlighting, markup,
 * folding, selection, indentation, typing handlers and identifier checking.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object LangApiEntityTypeProvider : EntityTypeProvider {
  /**
   * Builds a fresh list of twenty types on each call; an entity type missing here is not offered
   * by this provider.
   */
  override fun getEntityTypes(): List<EntityType<*>> = listOf(
    ParserEntity,
    MultiRootParserEntity,
    CodeFragmentParserEntity,
    ExpressionCodeFragmentParserEntity,
    NodeHighlighterEntity,
    FrontendMarkupEntity,
    PresentableNodeAspectProviderEntity,
    BraceMatcherEntity,
    SelectionEntity,
    SemanticHighlightingMapperEntity,
    FoldableRegionsProviderEntity,
    ContextCommenterEntity,
    DocumentSyntaxProviderEntity,
    JoinLinesHandlerEntity,
    IndenterEntity,
    LangPeculiaritiesEntity,
    StripTrailingSpacesFilterEntity,
    QuoteHandlerEntity,
    EnterHandlerEntity,
    IdCheckerEntity,
  )
}
