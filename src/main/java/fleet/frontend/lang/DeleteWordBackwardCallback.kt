/*
 * Applies DeleteWordBackwardMutation to the editor through the perform scope's mutate call.
 */
package fleet.frontend.lang

import fleet.frontend.actions.EditorPerformScope

internal object DeleteWordBackwardCallback : (EditorPerformScope) -> Unit {
  override fun invoke(scope: EditorPerformScope) {
    scope.mutate(DeleteWordBackwardMutation)
  }
}
