/*
 * Bundles the line breaker and spacer with the range indenter as one formatter value.
 */
package fleet.frontend.lang

data class BoringFormatter(
  val lineBreakerAndSpacer: LineBreakerAndSpacer,
  val indenter: RangeIndenter
)
