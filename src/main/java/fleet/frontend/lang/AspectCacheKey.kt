/*
 * Builds, as a cached query, a map from node type to the aspect stored under one aspect id. It
 * looks up every aspect entity carrying that id in the index and wraps the map in an AspectCache.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.CachedQuery
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.IndexQuery
import com.jetbrains.rhizomedb.Q
import com.jetbrains.rhizomedb.entity

import fleet.ast.NodeAspect
import fleet.ast.NodeAspectId

internal data class AspectCacheKey<A: NodeAspect> (val aspectId: NodeAspectId<A>) : CachedQuery<AspectCache<A>> {
  override fun DbContext<Q>.query(): AspectCache<A> =
    with(DbContext.threadBound) {
      val aspectIds = impl.queryIndex(
        IndexQuery.LookupMany(NodeAspectEntity.aspectIdAttr.attr, aspectId))
      // entities are resolved against the original db, not the current view
      val aspects = alter(impl.original) {
        HashMap<Any, A>().apply {
          aspectIds.forEach { datom ->
            val aspectEntity = entity(datom.eid) as NodeAspectEntity
            // If two entities share a node type, the one visited later replaces the earlier in the
            // map.
            put(aspectEntity.aspectKey.nodeType, aspectEntity.aspect as A)
          }
        }
      }
      AspectCache(aspects)
    }
}
