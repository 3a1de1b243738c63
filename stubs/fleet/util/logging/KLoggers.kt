// Stand-in of the host's fleet.util.logging package for this module's start and tests.
package fleet.util.logging

import kotlin.reflect.KClass

class KLogger(private val name: String) {
  fun error(message: String) {
    System.err.println("ERROR [$name] $message")
  }
}

object KLoggers {
  fun logger(owner: KClass<*>): KLogger = KLogger(owner.java.name)
}
