package fleet.frontend.lang

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId

/**
 * Marks nodes that bound a word for word deletion and selection. A node type may implement it itself.
 */
interface WordNodeAspect : NodeAspect {
  companion object Id : NodeAspectId<WordNodeAspect>
}
