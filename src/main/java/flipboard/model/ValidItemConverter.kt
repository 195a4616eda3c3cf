/*
 * Turns a feed item into the matching valid item. It builds one shared core, converts the author
 * and topic links once, then takes the first true kind flag and builds that kind only when its
 * required value exists. Groups, roundups, activities and native ads convert their inner items by
 * calling this function again.
 */
package flipboard.model

/**
 * This item as the valid item of its kind, or null when the item is of a kind the new views do
 * not show, or lacks what its kind needs (an id, a URL, an image).
 */
fun FeedItem.toValidItem(): ValidItem<FeedItem>? {
    // Without an id no kind can be built, so conversion stops here.
    val itemId = id ?: return null
    // Display size is always null; the style falls back to "default" when there is no sidebar
    // type.
    val core = ItemCore(
        itemId,
        this,
        null,
        flintAd,
        sidebarType ?: "default",
        metricValues,
        clickValue,
        clickTrackingUrls
    )
    val authorLink = authorSectionLink?.toValidSectionLink()
    val topicLink = topicSectionLink?.toValidSectionLink()
    // Flags are tested in this order, so an item with several set gets the first match.
    return when {
        isPost -> sourceURL?.let {
            PostItem(core, title, strippedExcerptText, getCroppableImages(Int.MAX_VALUE).mapNotNull { image -> image.toValidImage() },
                it, sourceAMPURL, sourceDomain, null, authorDisplayName, authorLink, topicLink)
        }
        isStatus -> StatusItem(core, plainText, service, dateCreated, sourceURL,
            sectionLinks?.mapNotNull { it.toValidSectionLink() }, authorDisplayName, authorUsername,
            authorImage?.toValidImage(), authorLink)
        isImage -> image?.toValidImage()?.let {
            ImageItem(core, title, it, sourceDomain, authorDisplayName, authorLink)
        }
        isVideo -> sourceURL?.let {
            VideoItem(core, title, availableImage?.toValidImage(), it, sourceDomain, null, authorDisplayName, authorLink, topicLink)
        }
        isAudio -> audioURL?.let {
            AudioItem(core, title, authorDisplayName, strippedExcerptText, it, image?.toValidImage(), service,
                authorUsername, sourceDomain, null, authorDisplayName, authorLink, topicLink)
        }
        isAlbum -> {
            // Children without a usable image are dropped; an album left with none gives null.
            val images = items.orEmpty().mapNotNull { it.availableImage?.toValidImage() }
            if (images.isEmpty()) null else AlbumItem(core, title, strippedExcerptText, images, sourceDomain, null,
                authorDisplayName, authorLink, topicLink)
        }
        isSection -> section?.remoteid?.let { remoteId ->
            SectionLinkItem(core, ValidSectionLink(remoteId, "section", section.feedType, section.title,
                section._private, section.description, null, section.service),
                section.title ?: title ?: "", section.feedType, availableImage?.toValidImage(),
                section.authorDisplayName, section.authorImage?.toValidImage())
        }
        // Children that fail to convert are dropped, so a group of three with one unsupported
        // child keeps two.
        isGroup -> FranchiseItem(core, title, strippedExcerptText, authorLink, false,
            items.orEmpty().mapNotNull { it.toValidItem() })
        isSectionCover -> SectionCoverItem(core, itemId, title ?: "", availableImage?.toValidImage(), strippedExcerptText,
            AuthorCore(authorDisplayName, authorImage?.toValidImage(), authorUsername, authorLink))
        isRoundUp -> RoundupItem(core, title, items.orEmpty().mapNotNull { it.toValidItem() })
        isActivityItem -> refersTo?.toValidItem()?.let { ActivityItem(core, it) }
        // Needs both the referred item's source URL, used as the ad's link, and a valid conversion
        // of that item.
        isNativeAd -> refersTo?.let { primary ->
            primary.sourceURL?.let { url -> primary.toValidItem()?.let { NativeAdItem(core, it, url) } }
        }
        else -> null
    }
}
