package flipboard.io

import app.json.TypeToken
import flipboard.model.FeedItem

/** The type of a stored list of feed items. */
class FeedItemListType : TypeToken<List<FeedItem>>()
