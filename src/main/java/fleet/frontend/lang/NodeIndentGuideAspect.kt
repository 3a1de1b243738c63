package fleet.frontend.lang

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId

/**
 * the only aspects providers for [NodeIndentGuideType.Declaration] are [BaseDeclarationNode] inheritors.
 * any other node can be marked with [NodeIndentGuideType.Regular] to draw regular indent guide.
 */
interface NodeIndentGuideAspect : NodeAspect {
  val type: NodeIndentGuideType

  companion object Id : NodeAspectId<NodeIndentGuideAspect>

  /**
   * Stateless singletons for nodes whose guide type never varies, so one instance serves every
   * node.
   */
  object Regular: NodeIndentGuideAspect {
    override val type: NodeIndentGuideType = NodeIndentGuideType.Regular
  }

  object Declaration: NodeIndentGuideAspect {
    override val type: NodeIndentGuideType = NodeIndentGuideType.Declaration
  }
}
