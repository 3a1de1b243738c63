package fleet.frontend.lang.indent

/**
 * Decides, per language, whether trailing spaces are stripped.
 */
interface StripTrailingSpacesFilter
