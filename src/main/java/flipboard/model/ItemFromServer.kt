package flipboard.model

/** A feed item as the server sent it. */
typealias ItemFromServer = FeedItem
