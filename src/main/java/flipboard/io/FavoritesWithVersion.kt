package flipboard.io

import flipboard.model.FeedSection

/**
 * The favorites as stored: the list and the server's version of it.
 */
class FavoritesWithVersion(val value: List<FeedSection>?, val version: Int)
