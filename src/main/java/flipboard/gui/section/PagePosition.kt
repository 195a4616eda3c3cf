package flipboard.gui.section

/**
 * Where a page sits in a run of pages (e.g. the pages of one franchise): page [index] of [count].
 */
open class PagePosition(@JvmField val index: Int, @JvmField val count: Int)
