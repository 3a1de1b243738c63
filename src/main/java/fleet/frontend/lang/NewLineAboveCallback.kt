/*
 * Perform step of new-line-above: applies NewLineAboveMutation to the editor through the scope.
 */
package fleet.frontend.lang

import fleet.frontend.actions.EditorPerformScope

internal object NewLineAboveCallback : (EditorPerformScope) -> Unit {
  override fun invoke(scope: EditorPerformScope) {
    scope.mutate(NewLineAboveMutation)
  }
}
