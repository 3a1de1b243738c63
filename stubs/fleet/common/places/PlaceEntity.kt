// Stand-in of the host's fleet.common.places package for this module's start and tests.
package fleet.common.places

import com.jetbrains.rhizomedb.Entity

interface PlaceEntity : Entity
