/*
 * Stores, per language, the strip-trailing-spaces filter to use, as a database entity with a
 * serializable language id and a filter object kept as a transient attribute.
 */
package fleet.frontend.lang

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.indent.StripTrailingSpacesFilter

data class StripTrailingSpacesFilterEntity(override val eid: EID) : Entity {

  val languageId: LanguageId by LanguageIdAttr
  val stripTrailingSpacesFilter: StripTrailingSpacesFilter by StripTrailingSpacesFilterAttr

  companion object : EntityType<StripTrailingSpacesFilterEntity>(StripTrailingSpacesFilterEntity::class, ::StripTrailingSpacesFilterEntity) {
    /**
     * The UNIQUE index on the language id allows at most one entity per language, so lookups by
     * language find a single filter.
     */
    val LanguageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.UNIQUE)

    val StripTrailingSpacesFilterAttr = requiredTransient<StripTrailingSpacesFilter>("stripTrailingSpacesFilter")
  }
}
