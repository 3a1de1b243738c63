// Stand-in of the host's com.jetbrains.rhizomedb package for this module's start and tests.
package com.jetbrains.rhizomedb

/**
 * The query side of a db.
 */
interface Q {
  fun <T> queryIndex(query: IndexQuery<T>): T

  /**
   * The db underneath the current view; this host has no views, so it is the db itself.
   */
  val original: Q
}

sealed interface IndexQuery<T> {
  data class LookupMany<V : Any>(val attribute: Attribute<V>, val value: V) : IndexQuery<List<Datom>>
}

data class Datom(val eid: EID)

interface CachedQuery<out T> {
  fun DbContext<Q>.query(): T
}

class DbContext<QQ>(impl: QQ) {
  var impl: QQ = impl
    private set

  /**
   * Runs [f] with [impl] replaced by the given one, and restores it afterwards.
   */
  fun <T> alter(impl: QQ, f: () -> T): T {
    val previous = this.impl
    this.impl = impl
    try {
      return f()
    }
    finally {
      this.impl = previous
    }
  }

  companion object {
    private val bound = ThreadLocal<DbContext<Q>?>()

    val threadBound: DbContext<Q>
      get() = bound.get() ?: throw IllegalStateException("no db is bound to this thread")

    fun isBound(): Boolean = bound.get() != null

    internal fun bind(context: DbContext<Q>?) {
      bound.set(context)
    }
  }
}

/**
 * The in-memory store: eid -> attribute values, the type of each eid, and a value index for the
 * INDEXED and UNIQUE attributes. [timestamp] grows by one with each write.
 */
internal class Db : Q {
  var timestamp: Long = 0
    private set
  private var lastEid: EID = 0
  private val types = HashMap<EID, EntityType<*>>()
  private val values = HashMap<EID, HashMap<Attribute<*>, Any>>()
  private val index = HashMap<Attribute<*>, HashMap<Any, LinkedHashSet<EID>>>()

  override val original: Q get() = this

  @Suppress("UNCHECKED_CAST")
  override fun <T> queryIndex(query: IndexQuery<T>): T = when (query) {
    is IndexQuery.LookupMany<*> -> lookup(query.attribute, query.value).map { Datom(it) } as T
  }

  fun create(type: EntityType<*>, attributeValues: List<Pair<Attribute<*>, Any>>): EID {
    for ((attribute, value) in attributeValues) {
      if (attribute.indexing == Indexing.UNIQUE && lookup(attribute, value).isNotEmpty())
        throw IllegalStateException("$attribute = $value is held by another entity")
    }
    val eid = ++lastEid
    types[eid] = type
    values[eid] = HashMap(attributeValues.toMap())
    for ((attribute, value) in attributeValues) {
      if (attribute.indexing != Indexing.NOT_INDEXED)
        index.getOrPut(attribute) { HashMap() }.getOrPut(value) { LinkedHashSet() }.add(eid)
    }
    timestamp++
    return eid
  }

  fun exists(eid: EID): Boolean = eid in types

  fun all(type: EntityType<*>): List<EID> = types.filterValues { it == type }.keys.sorted()

  fun entity(eid: EID): Entity? = types[eid]?.constructor?.invoke(eid)

  @Suppress("UNCHECKED_CAST")
  fun <V : Any> value(eid: EID, attribute: Attribute<V>): V? = values[eid]?.get(attribute) as V?

  fun lookup(attribute: Attribute<*>, value: Any): Set<EID> {
    require(attribute.indexing != Indexing.NOT_INDEXED) { "$attribute is not indexed" }
    return index[attribute]?.get(value) ?: emptySet()
  }

  companion object {
    fun bound(): Db = DbContext.threadBound.impl as Db
  }
}

fun entity(eid: EID): Entity? = Db.bound().entity(eid)

/**
 * The one entity whose [attribute] is [value] (for UNIQUE attributes), or null.
 */
@Suppress("UNCHECKED_CAST")
fun <E : Entity, V : Any> entity(attribute: Attributes<E>.Required<V>, value: V): E? =
  Db.bound().lookup(attribute.attr, value).firstOrNull()?.let { entity(it) as E }

@Suppress("UNCHECKED_CAST")
fun <E : Entity, V : Any> entities(attribute: Attributes<E>.Required<V>, value: V): Set<E> =
  Db.bound().lookup(attribute.attr, value).mapTo(LinkedHashSet()) { entity(it) as E }

fun Entity.exists(): Boolean = Db.bound().exists(eid)

fun <E : Entity> E?.takeIfExists(): E? = this?.takeIf { it.exists() }
