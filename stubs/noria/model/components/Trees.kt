// Stand-in of the host's noria.model.components package for this module's start and tests.
package noria.model.components

/** The path of keys from the root of a tree to one of its nodes. */
data class TreePath(val key: Any, val parent: TreePath?)

/** The UI state of a tree: the node under the cursor. */
data class TreeState(val cursor: TreePath? = null)

/** The same state with the cursor on [path]; [expand] also keeps the path's ancestors open, which a plain tree state always does. */
fun TreeState.select(path: TreePath, expand: Boolean = false): TreeState = copy(cursor = path)
