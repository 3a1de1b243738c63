// Stand-in of the host's noria.ui.components.list package for this module's start and tests.
package noria.ui.components.list

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.text.TextMatching
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.TextInputData

interface ListActions<T>

interface ListModel<T>

/** How a list or tree is searched by typing. */
sealed class SpeedSearchOptions {
  /** Speed search that [enabled] turns on and off, over the query in [textInput]. */
  class Custom(
    val enabled: StateCell<Boolean>,
    val textInput: StateCell<TextInputData>,
    val moveCursorStrategy: MoveCursorStrategy,
  ) : SpeedSearchOptions() {
    /** Compiles the query with the given matching engine. */
    val matcherFn: (TextMatching, String) -> TextMatching.Matcher? = { matching, query -> matching.matcher(query) }
  }

  class Default(val enabled: Boolean) : SpeedSearchOptions()

  enum class MoveCursorStrategy { BEST_MATCH }
}

fun NoriaContext.defaultListItemSpacing(): Dp = 2.dp
