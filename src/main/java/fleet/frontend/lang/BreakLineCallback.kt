/*
 * Perform step of break-line: applies BreakLineMutation to the editor through the scope.
 */
package fleet.frontend.lang

import fleet.frontend.actions.EditorPerformScope

internal object BreakLineCallback : (EditorPerformScope) -> Unit {
  override fun invoke(scope: EditorPerformScope) {
    scope.mutate(BreakLineMutation)
  }
}
