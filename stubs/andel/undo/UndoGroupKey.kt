// Stand-in of the host's andel.undo package for this module's start and tests.
package andel.undo

/** Groups editor commands into undo steps. */
interface UndoGroupKey

/** The undo group of word deletions. */
object DeleteUndoGroupKey : UndoGroupKey
