/*
 * Lets the formatter read an editor Text line by line, where each line is looked up by character
 * offset.
 */
package fleet.frontend.lang.formatter

import andel.text.Text
import andel.text.textLineAtOffset

import boringFormatter.TextContent
import boringFormatter.TextContentLine

/**
 * The formatter's view of an editor text.
 */
class FleetTextContent(val text: Text) : TextContent {
  /**
   * The Long offset is narrowed to Int for the line lookup.
   */
  override fun lineAtCharOffset(offset: Long): TextContentLine =
    TextContentLine(text.view().textLineAtOffset(offset.toInt()).asCharSequence())
}
