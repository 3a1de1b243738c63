// Stand-in of the host's kotlinx.serialization.builtins package for this module's start and tests.
package kotlinx.serialization.builtins

import kotlinx.serialization.KSerializer

private object UnitSerializer : KSerializer<Unit>

fun Unit.serializer(): KSerializer<Unit> = UnitSerializer

private object StringSerializer : KSerializer<String>

fun String.Companion.serializer(): KSerializer<String> = StringSerializer
