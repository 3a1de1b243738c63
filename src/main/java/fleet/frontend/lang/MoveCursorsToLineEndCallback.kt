/*
 * Perform step of move-to-line-end: applies MoveCursorsToLineEndMutation to the editor through the
 * scope.
 */
package fleet.frontend.lang

import fleet.frontend.actions.EditorPerformScope

internal object MoveCursorsToLineEndCallback : (EditorPerformScope) -> Unit {
  override fun invoke(scope: EditorPerformScope) {
    scope.mutate(MoveCursorsToLineEndMutation)
  }
}
