// Stand-in of the host's com.jetbrains.rhizomedb package for this module's start and tests.
package com.jetbrains.rhizomedb

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

typealias EID = Long

/**
 * A handle on an entity of the thread-bound db: its data is read through attribute delegates.
 */
interface Entity {
  val eid: EID
}

enum class Indexing { NOT_INDEXED, INDEXED, UNIQUE }

/**
 * One attribute, identified by the object itself: two owners declaring the same name get two
 * attributes. [ident] is the name prefixed with the owner's namespace.
 */
class Attribute<V : Any> internal constructor(val ident: String, val indexing: Indexing) {
  override fun toString(): String = ident
}

abstract class Attributes<E : Entity> {
  internal open val namespace: String get() = javaClass.name.removeSuffix("\$Companion")

  inner class Required<V : Any> internal constructor(val attr: Attribute<V>) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): V =
      Db.bound().value(thisRef.eid, attr) ?: throw NoSuchElementException("entity ${thisRef.eid} has no $attr")
  }

  fun <V : Any> requiredValue(name: String, serializer: KSerializer<V>, indexing: Indexing = Indexing.NOT_INDEXED): Required<V> =
    Required(Attribute("$namespace/$name", indexing))

  /**
   * Held in memory only. [indexing] lets a transient value (an entity, a key object) be looked up.
   */
  fun <V : Any> requiredTransient(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Required<V> =
    Required(Attribute("$namespace/$name", indexing))
}

abstract class EntityType<E : Entity>(val entityClass: KClass<E>, internal val constructor: (EID) -> E) : Attributes<E>() {
  override val namespace: String get() = entityClass.java.name

  /**
   * Creates an entity of this type in the thread-bound db with the given attribute values, e.g.
   * `X.new(X.aAttr to a, X.bAttr to b)`; attributes of mixins (such as
   * DocumentComponentEntity.documentAttr) are given the same way.
   */
  fun new(vararg values: Pair<Attributes<*>.Required<*>, Any>): E =
    constructor(Db.bound().create(this, values.map { (required, value) -> required.attr to value }))

  /** Every entity of this type in the thread-bound db, oldest first. */
  fun all(): List<E> = Db.bound().all(this).map(constructor)
}
