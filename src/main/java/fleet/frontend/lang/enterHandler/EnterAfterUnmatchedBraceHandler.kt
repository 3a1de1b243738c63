/*
 * Keeps a per-document table of brace positions with nesting counts taken from both directions,
 * and uses it when Enter follows an unmatched opening brace. getBraceStorage reuses the table
 * stored in document meta while its timestamp equals the original document's, and rebuilds it
 * otherwise. handleEnterAfterUnmatchedBrace gets from companion helpers how many closing braces
 * may be needed, where they go and what text to insert, then inserts that text and reformats.
 */
package fleet.frontend.lang.enterHandler

import andel.editor.Document
import andel.editor.MutableDocument
import andel.editor.TransientEditor

import com.jetbrains.rhizomedb.DbContext

import fleet.ast.AST
import fleet.ast.NodeAspectMap
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.sequenceRight
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.enterHandler.EnterAfterUnmatchedBraceHandler.Companion.generateStringToInsert
import fleet.frontend.lang.enterHandler.EnterAfterUnmatchedBraceHandler.Companion.getMaxRBraceCount
import fleet.frontend.lang.enterHandler.EnterAfterUnmatchedBraceHandler.Companion.insertRBracesAndReformat
import fleet.frontend.lang.getAspectMap
import fleet.frontend.language.getLanguageId

// getting underlying large brace datastructure can take some time, so we cache the results
internal suspend fun TransientEditor.getBraceStorage(braces: Collection<BraceNodeAspect>): BraceStorage {
  // With no actual AST the empty storage is returned and nothing is cached.
  return getActualAST()?.let { ast ->
    val old = originalEditor.document.meta[BraceStorageDocumentMetaKey]
    // A missing or stale entry is rebuilt, and the new one is written to this editor's document
    // meta.
    if (old == null || old.timestamp != originalEditor.document.timestamp) {
      buildBraceStorage(ast, originalEditor.document, braces).also { newStorage ->
        document.meta[BraceStorageDocumentMetaKey] = newStorage
      }
    }
    else old
  } ?: BraceStorage.empty
}

private fun buildBraceStorage(
  ast: AST<*>,
  document: MutableDocument,
  braces: Collection<BraceNodeAspect>,
): BraceStorage {
  // an empty document has no braces to scan
  if (document.text.charCount == 0L) {
    return BraceStorage.empty
  }

  // the aspect map lookup below needs a bound db context
  if (DbContext.isBound().not()) {
    return BraceStorage.empty
  }

  // without a language there are no brace aspects to look up
  if (document.getLanguageId() == null) {
    return BraceStorage.empty
  }

  val braceNodeMap: NodeAspectMap<BraceNodeAspect> = getAspectMap(BraceNodeAspect.Id, BraceNodeAspect::class)
  return buildBraceStorageFromNodeMap(ast, braceNodeMap, braces, document)
}

// records every brace with the balance seen from the left, then computes the balance seen from the right
internal fun buildBraceStorageFromNodeMap(ast: AST<*>,
                                          braceNodeMap: NodeAspectMap<BraceNodeAspect>,
                                          braces: Collection<BraceNodeAspect>,
                                          document: Document): BraceStorage {
  val events = mutableListOf<BraceEvent>()
  val openingBalanceList = mutableListOf<Byte>()

  var balance = 0
  // Walks every leaf rightwards from the one at offset 0; the non-null assertion requires such a
  // leaf.
  ast.root().leafByOffset(0)!!.sequenceRight(false).forEach { currentNode ->
    val brace = currentNode.type as? BraceNodeAspect ?: braceNodeMap[currentNode.type] ?: return@forEach
    if (brace !in braces) return@forEach

    if (brace.isRight) {
      // Balance never drops below zero, so a closer with no opener to its left leaves it at 0.
      if (balance > 0)
        --balance
    }
    else {
      ++balance
    }

    events.add(BraceEvent(isOpening = !brace.isRight, currentNode.startOffset))
    // Stored after the update and capped at 100 to fit a Byte; for "( ( )" the list is 1, 2, 1.
    openingBalanceList.add(balance.coerceAtMost(100).toByte())
  }

  balance = 0
  // Mirrors the first pass from the right end; for "( ( )" it yields 0, 0, 1 once reversed back.
  val closingBalanceList = events.asReversed().map { event ->
    if (event.isOpening) {
      if (balance > 0) {
        --balance
      }
    }
    else ++balance

    balance.coerceAtMost(100).toByte()
  }.reversed()

  return BraceStorage(events,
                      openingBalance = openingBalanceList,
                      closingBalance = closingBalanceList,
                      document.timestamp)
}

internal suspend fun TransientEditor.handleEnterAfterUnmatchedBrace(
  ast: AST<*>,
  offset: Long = currentCaret.offset,
  braces: Collection<BraceNodeAspect>,
  rBraceOffset: (Long, AST<*>, MutableDocument) -> Long = EnterAfterUnmatchedBraceHandler.Companion::calcRBraceOffset
): Boolean {
  val maxRBraceCount = getMaxRBraceCount(offset, document, braces)

  if (maxRBraceCount <= 0) {
    return false
  }

  // The offset function is a parameter, so callers can replace the default calcRBraceOffset.
  val braceOffset = rBraceOffset(offset, ast, document)

  val stringToInsert = generateStringToInsert(offset, document, maxRBraceCount)
  insertRBracesAndReformat(offset, this, braceOffset, stringToInsert)
  return true
}
