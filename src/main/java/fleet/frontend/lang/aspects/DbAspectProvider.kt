package fleet.frontend.lang.aspects

import andel.editor.MutableDocument

import com.jetbrains.rhizomedb.DbContext

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.ast.NodeAspectMap
import fleet.ast.NodeAspectProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.aspectMap

/**
 * The aspects registered in the bound db through AspectsRegistrar.
 */
object DbAspectProvider : NodeAspectProvider {
  override fun <A> getAspectMap(aspectId: NodeAspectId<A>): NodeAspectMap<A> = aspectMap(aspectId)
}

private object NoAspectProvider : NodeAspectProvider {
  override fun <A> getAspectMap(aspectId: NodeAspectId<A>): NodeAspectMap<A> = NodeAspectMap { null }
}

/**
 * The aspect provider for the document: the db's aspects when a db is bound, else none.
 */
fun MutableDocument.getNodeAspectProvider(): NodeAspectProvider =
  if (DbContext.isBound()) DbAspectProvider else NoAspectProvider

/**
 * A node paired with its aspect.
 */
data class IJNodeAspect<out A : NodeAspect>(val node: SyntaxNode, val aspect: A)
