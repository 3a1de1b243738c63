// Stand-in of the host's fleet.frontend package for this module's start and tests.
package fleet.frontend

import fleet.kernel.plugins.PluginScope

/** A value the host provides to the UI it renders. */
class LocalValue<T : Any> internal constructor() {
  private var value: T? = null

  var current: T
    get() = value ?: error("no value provided")
    set(value) {
      this.value = value
    }
}

/** The plugin scope of the UI being rendered; the host sets it before rendering. */
val localPluginScope: LocalValue<PluginScope> = LocalValue()
