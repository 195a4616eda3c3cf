package flipboard.gui.search

/**
 * The search screen's view under the name used where it is embedded in another screen.
 */
internal typealias SearchLayout = SearchView
