/*
 * Decides whether typing "<" should offer a closing ">". shouldSuggestClosing finds the nearest
 * non-whitespace node to the left and rejects a brace that touches it and is followed by an
 * identifier character. Otherwise it defers to the subclass check, passing that node and the brace
 * offset.
 */
package fleet.frontend.lang

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.sequenceLeft
import fleet.com.jetbrains.lang.syntax.sequenceRight
import noria.model.components.editor.SuggestClosing

abstract class LAngleBraceNodeAspect(
  override val nodeType: Any,
  override val pairedNodeType: Any,
) : SimpleBraceNodeAspect {
  override val symbol: String = "<"
  override val pairedSymbol: String = ">"
  override val isRight = false

  /**
   * Node types skipped when looking left for the previous element; subclasses supply them.
   */
  protected abstract val whiteSpaceNodeTypes: Collection<Any>

  override fun shouldSuggestClosing(syntaxNode: SyntaxNode): SuggestClosing {
    val prevElement = syntaxNode.skipWhitespacesToLeft() ?: return SuggestClosing.None
    val offset = syntaxNode.startOffset
    when {
      // Applies only when nothing separates the previous node from the brace; e.g. in "T<A" the
      // "<" is followed by 'A', so no closing is offered.
      prevElement.endOffset == offset -> {
        val nextElement = sequenceRight(syntaxNode, includeNodeItself = false).firstOrNull { it.text.isNotEmpty() }
        if (nextElement != null && nextElement.text.first().isJavaIdentifierPart())
          return SuggestClosing.None // a hack to handle things like this //  T<caret>A b = new A<>();
      }
    }
    return when {
      shouldSuggestClosing(prevElement, offset) -> SuggestClosing.Visible(symbol, pairedSymbol)
      else -> SuggestClosing.None
    }
  }

  protected fun SyntaxNode.skipWhitespacesToLeft(): SyntaxNode? =
    sequenceLeft(this, includeNodeItself = false).filterNot { it.type in whiteSpaceNodeTypes }.firstOrNull()

  protected abstract fun shouldSuggestClosing(prevElement: SyntaxNode, offset: Long): Boolean

  // Starts with an upper-case letter and is either a single letter or contains a lower-case letter.
  protected fun isTypeLikeIdentifier(element: SyntaxNode): Boolean {
    val chars = element.text
    if (chars.first().isUpperCase().not())
      return false
    if (chars.length == 1)
      return true
    // For example "Map" passes because of 'a', while "URL" fails because no later character is
    // lower case.
    return chars.drop(1).any { it.isLowerCase() }
  }
}
