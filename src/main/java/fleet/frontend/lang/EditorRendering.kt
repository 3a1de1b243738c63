/*
 * Registers a syntax editor data provider that, for each editor, gathers the ASTs of its
 * document's syntax entities and builds a highlighter from the syntax additions attached to them.
 * It then packs the AST, the highlighter and the foldable regions into SyntaxEditorData. ASTs come
 * from resolve, which returns a ready AST or a state cell that is rewritten when async parsing
 * finishes. The highlighter memo reads both cells, so it is rebuilt whenever the set of ASTs or
 * the highlighter functions change.
 */
package fleet.frontend.lang

import andel.intervals.IntervalsQuery
import andel.intervals.Intervals
import andel.intervals.mergeSorted
import andel.text.TextRange
import andel.text.TextView
import andel.intervals.Interval

import androidx.compose.runtime.Composable

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.takeIfExists

import fleet.ast.AST
import fleet.ast.ReducingZipper
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.asDocument
import fleet.common.document.languageId
import fleet.frontend.editor.SpeculativeEditsEntity
import fleet.frontend.editor.SyntaxEditorData
import fleet.frontend.editor.syntaxEditorDataProvider
import fleet.kernel.plugins.ContributionScope

import kotlinx.coroutines.Job

import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.cell
import noria.memo
import noria.onDestroy
import noria.remember
import noria.scope
import noria.state
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.SyntaxHighlighter
import noria.model.components.editor.TextAttributesKey
import noria.model.components.editor.close
import noria.model.components.editor.emptySyntaxHighlighter

import java.util.function.Supplier

// Returns the ready AST if there is one; otherwise the adjusted AST, replaced once async parsing completes.
@Composable
private fun NoriaContext.resolve(component: ASTContainer): AST<*>? {
  val actualAstIfReady = component.actualAstIfReady
  if (actualAstIfReady != null) return actualAstIfReady
  return scope(component) {
    val astAdjusted: StateCell<AST<*>?> = state { component.astAdjusted }
    // remember(Unit) starts the parse once per scope; the result is stored only on success (cause
    // == null), so a cancelled or failed parse leaves the adjusted AST in place.
    val parseAsync = remember(Unit) {
      component.getDataAsync(Job()).also { result ->
        result.invokeOnCompletion { cause ->
          if (cause == null) {
            astAdjusted.update {
              result.getCompleted()
            }
          }
        }
      }
    }
    // When this scope is destroyed, for example because the component key changed, the pending
    // parse is cancelled instead of writing into a dead state cell.
    onDestroy {
      parseAsync.cancel()
    }
    astAdjusted.read()
  }
}

fun ContributionScope.editorRenderingSyntaxAdditions() {
  syntaxEditorDataProvider { dbEditor: EditorEntity ->
    val document: DocumentEntity = dbEditor.document
    // The editor gives its document a syntax entity, with its language's highlighters, when it has none yet.
    document.documentSyntaxEntity()

    // If the editor has speculative edits, that entity's AST containers stand in for the
    // document's own syntax entities.
    val speculativeEditsEntity = entity(SpeculativeEditsEntity.editorAttr, dbEditor).takeIfExists()

    val astForNodeHighlighter: Cell<Map<DocumentSyntaxEntity, AST<*>>> =
      cell {
        val syntaxToAst = if (speculativeEditsEntity == null) {
          entities(DocumentComponentEntity.documentAttr, document)
            .filterIsInstance<DocumentSyntaxEntity>()
            .toSet()
            .map { syntax -> syntax to syntax.ast }
        }
        else {
          speculativeEditsEntity.astContainers as Set<Pair<DocumentSyntaxEntity, ASTContainer>>
        }
        // Containers whose AST resolves to null are dropped, so every key of the map has an AST.
        syntaxToAst.mapNotNull { (syntax, astContainer) ->
          val ast = resolve(astContainer)
          if (ast != null) syntax to ast
          else null
        }.toMap()
      }

    val nodeHighlighterFunctions: Cell<List<Pair<DocumentSyntaxEntity, List<(SyntaxNode) -> List<TextAttributesKey>>>>> =
      cell {
        // Additions are sorted by descending priority before grouping; groupBy keeps that order,
        // so after flatten a higher-priority addition's functions come first for its syntax. Each
        // addition is memoized in its own scope, and its Supplier reads the current AST for that
        // syntax lazily.
        astForNodeHighlighter.read().keys
          .flatMap { entities(SyntaxAdditionEntity.documentSyntaxAttr, it) }
          .sortedByDescending { it.priority }
          .groupBy({ it.documentSyntax }, { syntaxAddition ->
            scope(syntaxAddition) {
              memo {
                syntaxAddition.nodeHighlighter.invoke(dbEditor, Supplier { astForNodeHighlighter.read()[syntaxAddition.documentSyntax] })
              }
            }
          })
          .map { (syntax, highlighters) -> syntax to highlighters.flatten() }
      }

    val nodeHighlighter: ClosedSyntaxHighlighter<*> = memo {
      val syntax: Map<DocumentSyntaxEntity, AST<*>> = astForNodeHighlighter.read()
      val nodeHighlighters: List<Pair<DocumentSyntaxEntity, List<(SyntaxNode) -> List<TextAttributesKey>>>> = nodeHighlighterFunctions.read()
      when {
        // With one syntax, every addition found belongs to it, so the first group is the only one
        // and gets a plain highlighter closed over that AST.
        syntax.size == 1 && nodeHighlighters.isNotEmpty() -> {
          val highlighter: SyntaxHighlighter = ASTHighlighter(nodeHighlighters.first().second)
          highlighter.close(syntax[nodeHighlighters.first().first]!!)
        }
        // With several syntaxes, one closed highlighter per syntax group is kept, and the state is
        // a list in the same order, with one entry per highlighter.
        syntax.isNotEmpty() && nodeHighlighters.isNotEmpty() -> object : ClosedSyntaxHighlighter<List<ReducingZipper<HighlightingState>>> {
          val highlighters: List<ClosedSyntaxHighlighter<ReducingZipper<HighlightingState>>> = nodeHighlighters.map { (documentSyntax, nodeFunctions) ->
            val highlighter: SyntaxHighlighter = ASTHighlighter(nodeFunctions)
            highlighter.close(syntax[documentSyntax]!!)
          }

          override fun init(): List<ReducingZipper<HighlightingState>> =
            highlighters.map { it.init() }

          override fun highlightRange(
            state: List<ReducingZipper<HighlightingState>>,
            textView: TextView,
            range: TextRange
          ): Pair<List<Interval<*, TextAttributesKey>>, List<ReducingZipper<HighlightingState>>> {
            // Each highlighter runs on the same range with its own state; zip pairs them by
            // position, which matches the order produced by init.
            val (markup: List<List<Interval<*, TextAttributesKey>>>, newState: List<ReducingZipper<HighlightingState>>) =
              highlighters.zip(state).map { (highlighter, state) ->
                highlighter.highlightRange(state, textView, range)
              }.unzip()
            // The markup lists from all syntaxes are merged into one list ordered by
            // Intervals.queryComparator, and the new states are returned in highlighter order.
            return mergeSorted(Intervals.queryComparator, markup.map { it.asSequence() }).toList() to newState
          }
        }

        else -> emptySyntaxHighlighter.close(null)
      }
    }

    // ast is null with no syntax, the AST itself with one, and the whole map with two or more. For
    // foldables, the language's registered provider is used when the document has a language id
    // and such an entity exists; otherwise the foldables of every AST root are combined with
    // IntervalsQuery.plus.
    SyntaxEditorData(

      ast = astForNodeHighlighter.read().let {
        when (it.size) {
          0 -> null
          1 -> it.values.first()
          else -> it
        }
      },
      nodeHighlighter = nodeHighlighter,
      foldables = document.languageId
                    ?.let { lid ->
                      entity(FoldableRegionsProviderEntity.languageIdAttr, lid)
                        ?.provider
                        ?.forDocument(document.asDocument())
                    } ?: astForNodeHighlighter.read().values.mapNotNull { ast -> foldables(ast.root()) }.fold(IntervalsQuery.empty(), IntervalsQuery::plus))
  }
}
