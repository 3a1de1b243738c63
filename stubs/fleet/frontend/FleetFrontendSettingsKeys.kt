// Stand-in of the host's fleet.frontend package for this module's start and tests.
package fleet.frontend

import fleet.frontend.settings.FrontendSettingsKey

object FleetFrontendSettingsKeys {
  val enableIndenter: FrontendSettingsKey<Boolean> = FrontendSettingsKey("enableIndenter", true)
}
