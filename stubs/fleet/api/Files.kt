// Stand-in of the host's fleet.api package for this module's start and tests.
package fleet.api

/**
 * Identifies a file by its path.
 */
data class FileAddress(val path: String)

/**
 * A file inside a place, by its path.
 */
data class FileDescriptor(val path: String)
