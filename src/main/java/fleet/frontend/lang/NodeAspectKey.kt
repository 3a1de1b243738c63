/*
 * Combines an aspect id with a node type into one value-equal key.
 */
package fleet.frontend.lang

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId

internal data class NodeAspectKey<A : NodeAspect>(val aspectId: NodeAspectId<out A>, val nodeType: Any)
