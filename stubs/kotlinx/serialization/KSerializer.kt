// Stand-in of the host's kotlinx.serialization package for this module's start and tests.
package kotlinx.serialization

/**
 * A serializer handle; nothing is serialized in this host.
 */
interface KSerializer<T>
