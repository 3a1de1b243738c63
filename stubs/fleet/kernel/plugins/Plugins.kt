// Stand-in of the host's fleet.kernel.plugins package for this module's start and tests.
package fleet.kernel.plugins

import fleet.kernel.ChangeScope
import fleet.kernel.change
import fleet.kernel.rete.Rete
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * The lifetime scope of a plugin; its context holds the plugin's [Rete].
 */
interface PluginScope : CoroutineScope {
  fun changeAsync(body: ChangeScope.() -> Unit): Job
}

/**
 * The registration context handed to a plugin's contribution functions.
 */
interface ContributionScope {
  val contributorScope: PluginScope
}

class HostPluginScope : PluginScope {
  override val coroutineContext: CoroutineContext = Rete()

  /**
   * The change runs at once, as everything in this host does.
   */
  override fun changeAsync(body: ChangeScope.() -> Unit): Job {
    change(body)
    return Job()
  }
}

class HostContributionScope(override val contributorScope: PluginScope) : ContributionScope
