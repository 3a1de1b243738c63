/*
 * Registers a JoinLinesHandler in the entity database together with its priority; with no unique
 * index, several handler entities can exist at once.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.frontend.lang.joinLines.JoinLinesHandler
import fleet.frontend.lang.joinLines.JoinLinesHandlerPriority

data class JoinLinesHandlerEntity(override val eid: EID) : Entity {
    companion object : EntityType<JoinLinesHandlerEntity>(JoinLinesHandlerEntity::class, ::JoinLinesHandlerEntity) {
        /**
         * Not indexed as unique, so handlers may share a priority.
         */
        val PriorityAttr = requiredValue("priority", JoinLinesHandlerPriority.serializer())

        val HandlerAttr = requiredTransient<JoinLinesHandler>("handler")
    }

    val priority by PriorityAttr
    val handler by HandlerAttr
}
