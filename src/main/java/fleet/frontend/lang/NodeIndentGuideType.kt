package fleet.frontend.lang

/**
 * Describes how the indent guides are drawn.
 * - [Regular] draws usual guides of the indent.
 * - [Declaration] draws the indent guide fading height dynamically depends on children, e.g., declaration end, closing bracket position, etc.
 * The goal is to avoid guide overlays, with a declaration header.
 * - [None] turns off indent guide drawing.
 */
enum class NodeIndentGuideType {
  Regular,
  Declaration,
  /**
   * Turns guides off explicitly for a node that still carries the aspect.
   */
  None,
}
