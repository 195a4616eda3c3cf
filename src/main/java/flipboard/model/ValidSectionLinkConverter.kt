/*
 * Converts a FeedSectionLink into a ValidSectionLink. It returns null when remoteid is null, uses
 * "unknown" when type is null, and converts the image too.
 */
package flipboard.model

fun FeedSectionLink.toValidSectionLink(): ValidSectionLink? {
    return remoteid?.let {
        ValidSectionLink(
            remoteid = it,
            type = type ?: "unknown",
            feedType = feedType,
            title = title,
            _private = _private,
            description = description,
            image = image?.toValidImage(),
            service = service,
            referringText = referringText,
            referringTextLoc = referringTextLoc
        )
    }
}
