package flipboard.service

/**
 * The feed updater, under the name some screens use.
 */
typealias FlipboardFeedUpdater = FeedUpdater
