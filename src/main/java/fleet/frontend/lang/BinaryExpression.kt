/*
 * Computes the indent of lines inside a binary expression node. When an operand accepted by
 * isProperChild starts before the current line, the line either aligns with that operand or gets a
 * continuation indent from the expression's line start. The choice follows a setting that counts
 * as false when unset.
 */
package fleet.frontend.lang

import andel.text.Text

import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.continuationIndentSize
import fleet.frontend.lang.indent.DefaultNodeIndent

open class BinaryExpression(val isProperChild: (SyntaxNode) -> Boolean,
                            private val isAlignMultilineBinaryExpression: (EditorConfigs, FileAddress?) -> Boolean = { editorConfig, path ->
                              editorConfig.alignMultilineBinaryExpression(path) ?: false
                            },
                           ) : NodeIndentAspect {
  override fun indentForChild(parent: SyntaxNode,
                              child: SyntaxNode?,
                              lineStart: Long,
                              text: Text,
                              path: FileAddress?,
                              editorConfig: EditorConfigs): Indent {
    val firstProperChildAnchor = parent.children().firstOrNull { child ->
      isProperChild(child)
    }

    // For a + b broken after the plus sign, a starts before the second line, so this branch
    // applies. On the first line no operand qualifies, and the default indent is used.
    return if (firstProperChildAnchor != null && firstProperChildAnchor.startOffset < lineStart) {
      return if (isAlignMultilineBinaryExpression(editorConfig, path))
        Indent.createIndent(editorConfig, path, firstProperChildAnchor, text)
      else
        Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, editorConfig.continuationIndentSize(path))
    } else
      DefaultNodeIndent.indentForChild(parent, child, lineStart, text, path, editorConfig)
  }
}
