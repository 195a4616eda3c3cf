package flipboard.service

import flipboard.model.FeedItem

/** True for an item that can be shown on its own: it has an id and a type and is not an ad. */
val FeedItem.isValid: Boolean
    get() = id != null && type != null && flintAd == null && !isNativeAd
