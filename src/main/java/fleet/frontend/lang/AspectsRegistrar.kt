package fleet.frontend.lang

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId
import fleet.ast.NodeAspectMap
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope

import kotlin.reflect.KClass

/**
 * Registers the aspects of node types. Each registration is stored in the db as a [NodeAspectEntity];
 * [getAspectMap] and [fleet.frontend.lang.aspects.DbAspectProvider] read them back.
 */
abstract class AspectsRegistrar {
  internal abstract fun <A : NodeAspect> register(key: NodeAspectKey<A>, factory: () -> A)

  /**
   * Registers the aspect [factory] makes for nodes of [nodeType] under [aspectId], e.g.
   * `register(NodeIndentAspect.Id, BINARY_EXPRESSION) { BinaryExpression(..) }`.
   */
  fun <A : NodeAspect> register(aspectId: NodeAspectId<A>, nodeType: Any, factory: () -> A) {
    register(NodeAspectKey(aspectId, nodeType), factory)
  }
}

private object DbAspectsRegistrar : AspectsRegistrar() {
  override fun <A : NodeAspect> register(key: NodeAspectKey<A>, factory: () -> A) {
    change {
      NodeAspectEntity.new(
        NodeAspectEntity.aspectIdAttr to key.aspectId,
        NodeAspectEntity.aspectKeyAttr to key,
        NodeAspectEntity.aspectAttr to factory(),
      )
    }
  }
}

/**
 * Runs [body] with the registrar of the bound db, e.g. `aspects { registerDefaultBlock(BLOCK) { BaseBraceBlock(..) } }`.
 */
fun ContributionScope.aspects(body: AspectsRegistrar.() -> Unit) {
  DbAspectsRegistrar.body()
}

/**
 * One registered aspect: the pair (node type, aspect id) mapped to the aspect.
 */
internal data class NodeAspectEntity(override val eid: EID) : Entity {
  val aspectKey: NodeAspectKey<*> by aspectKeyAttr
  val aspect: NodeAspect by aspectAttr

  companion object : EntityType<NodeAspectEntity>(NodeAspectEntity::class, ::NodeAspectEntity) {
    val aspectIdAttr = requiredTransient<NodeAspectId<*>>("aspectId", Indexing.INDEXED)
    val aspectKeyAttr = requiredTransient<NodeAspectKey<*>>("aspectKey")
    val aspectAttr = requiredTransient<NodeAspect>("aspect")
  }
}

/**
 * The aspects of one aspect id by node type.
 */
internal class AspectCache<A>(private val map: HashMap<Any, A>) : NodeAspectMap<A> {
  override fun get(nodeType: Any): A? = map[nodeType]
}

/**
 * The aspects registered under [id], read from the bound db through [AspectCacheKey]; empty without a db.
 */
@Suppress("UNCHECKED_CAST")
internal fun <A> aspectMap(id: NodeAspectId<A>): NodeAspectMap<A> =
  if (!DbContext.isBound()) NodeAspectMap { null }
  else with(AspectCacheKey(id as NodeAspectId<NodeAspect>)) { DbContext.threadBound.query() } as NodeAspectMap<A>

/**
 * The aspects registered under [id] that are instances of [klass], by node type.
 */
fun <A : NodeAspect> getAspectMap(id: NodeAspectId<A>, klass: KClass<A>): NodeAspectMap<A> {
  val map = aspectMap(id)
  return NodeAspectMap { nodeType -> map[nodeType]?.takeIf { klass.isInstance(it) } }
}
