// Stand-in of the host's fleet.util package for this module's start and tests.
package fleet.util

interface CancellationToken {
  /** A token that is never cancelled. */
  object NonCancellable : CancellationToken
}
