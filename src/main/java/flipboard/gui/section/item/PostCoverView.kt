package flipboard.gui.section.item

/**
 * The post on the cover of a favorites section is [FeedViewHolder], its carousel cell; the page
 * builder and the cell's listeners call it by this name.
 */
typealias PostCoverView = FeedViewHolder
