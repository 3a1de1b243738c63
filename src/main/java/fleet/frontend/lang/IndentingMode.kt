/*
 * Indent a new line after Enter, or re-adjust an existing line.
 */
package fleet.frontend.lang

enum class IndentingMode {
  ADJUST_ON_ENTER,
  ADJUST_EXISTING_LINE
}
