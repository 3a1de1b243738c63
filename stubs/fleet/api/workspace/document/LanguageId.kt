// Stand-in of the host's fleet.api.workspace.document package for this module's start and tests.
package fleet.api.workspace.document

import kotlinx.serialization.KSerializer

data class LanguageId(val id: String) {
  companion object {
    private object Serializer : KSerializer<LanguageId>

    fun serializer(): KSerializer<LanguageId> = Serializer
  }
}
