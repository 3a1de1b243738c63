// Stand-in of the host's fleet.com.jetbrains.lang.syntax package for this module's start and tests.
package fleet.com.jetbrains.lang.syntax

fun SyntaxNode.sequenceRight(includeNodeItself: Boolean): Sequence<SyntaxNode> = sequenceRight(this, includeNodeItself)
