// Stand-in of the host's fleet.navigation.common.api package for this module's start and tests.
package fleet.navigation.common.api

/** The id of a view type whose views show a location of type [T]. */
data class ViewTypeId<T>(val id: String)

/** A [location] in a view of the type [viewTypeId]. */
data class ViewLocation<T>(val viewTypeId: ViewTypeId<T>, val location: T)
