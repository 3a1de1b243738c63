// Stand-in of the host's com.jetbrains.rhizomedb.impl package for this module's start and tests.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.EntityType

interface EntityTypeProvider {
  fun getEntityTypes(): List<EntityType<*>>
}
