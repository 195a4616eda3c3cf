package flipboard.model

/**
 * A feed item checked and reduced to what a kind of item needs to be shown: every kind keeps
 * the [FeedItem] it came from as [legacyItem] (the type parameter), so the older views and
 * actions can still be given the full item.
 */
sealed class ValidItem<T> {

    abstract val core: ItemCore<T>

    open val id: String get() = core.id
    val legacyItem: T get() = core.legacyItem
    val displaySize: Size? get() = core.displaySize
    val style: String get() = core.style
    val flintAd: Ad? get() = core.flintAd
    val adMetricValues: AdMetricValues? get() = core.adMetricValues
    val clickValue: String? get() = core.clickValue
    val clickTrackingUrls: List<String>? get() = core.clickTrackingUrls
    /** When the item was created, in seconds, or null when not known. */
    open val dateCreated: Long? get() = (legacyItem as? FeedItem)?.dateCreated?.takeIf { it > 0 }

    /** How large the server asks an item to be shown. */
    enum class Size {
        Small, Medium, Large
    }
}

/**
 * What every kind of valid item has: its id, the feed item it came from, how large it is shown,
 * and the ad data of a promoted item.
 */
data class ItemCore<T>(
    val id: String,
    val legacyItem: T,
    val displaySize: ValidItem.Size?,
    val flintAd: Ad?,
    val style: String,
    val adMetricValues: AdMetricValues?,
    val clickValue: String?,
    val clickTrackingUrls: List<String>?
)

/** The author of a cover or item. */
data class AuthorCore(
    val authorDisplayName: String?,
    val authorImage: ValidImage?,
    val authorUsername: String?,
    val authorSectionLink: ValidSectionLink?
)

/** An item that opens a web page when tapped. */
interface ValidClickableItem {
    val sourceUrl: String
}

data class PostItem<T>(
    override val core: ItemCore<T>,
    val title: String?,
    val excerpt: String?,
    val images: List<ValidImage>?,
    override val sourceUrl: String,
    val ampUrl: String?,
    val sourceDomain: String?,
    val contentQuality: String?,
    val authorDisplayName: String?,
    val authorSectionLink: ValidSectionLink?,
    val topicSectionLink: ValidSectionLink?
) : ValidItem<T>(), ValidClickableItem {
    fun displayTitle(): String? = title ?: excerpt
}

data class AlbumItem<T>(
    override val core: ItemCore<T>,
    val title: String?,
    val description: String?,
    val images: List<ValidImage>,
    val sourceDomain: String?,
    val contentQuality: String?,
    val authorDisplayName: String?,
    val authorSectionLink: ValidSectionLink?,
    val topicSectionLink: ValidSectionLink?
) : ValidItem<T>()

data class AudioItem<T>(
    override val core: ItemCore<T>,
    val title: String?,
    val artist: String?,
    val description: String?,
    val mediaUrl: String,
    val albumArtImage: ValidImage?,
    val service: String?,
    val postedBy: String?,
    val sourceDomain: String?,
    val contentQuality: String?,
    val authorDisplayName: String?,
    val authorSectionLink: ValidSectionLink?,
    val topicSectionLink: ValidSectionLink?
) : ValidItem<T>()

data class VideoItem<T>(
    override val core: ItemCore<T>,
    val title: String?,
    val image: ValidImage?,
    override val sourceUrl: String,
    val sourceDomain: String?,
    val contentQuality: String?,
    val authorDisplayName: String?,
    val authorSectionLink: ValidSectionLink?,
    val topicSectionLink: ValidSectionLink?
) : ValidItem<T>(), ValidClickableItem

data class ImageItem<T>(
    override val core: ItemCore<T>,
    val title: String?,
    val image: ValidImage,
    val sourceDomain: String?,
    val authorDisplayName: String?,
    val authorSectionLink: ValidSectionLink?
) : ValidItem<T>()

data class StatusItem<T>(
    override val core: ItemCore<T>,
    val text: String?,
    val service: String?,
    override val dateCreated: Long?,
    val sourceUrl: String?,
    val sectionLinks: List<ValidSectionLink>?,
    val authorDisplayName: String?,
    val authorUsername: String?,
    val authorImage: ValidImage?,
    val authorSectionLink: ValidSectionLink?
) : ValidItem<T>()

data class SectionLinkItem<T>(
    override val core: ItemCore<T>,
    val sectionLink: ValidSectionLink,
    val title: String,
    val feedType: String?,
    val image: ValidImage?,
    val authorDisplayName: String?,
    val authorImage: ValidImage?
) : ValidItem<T>()

/** A group of items under a title, e.g. a franchise of related stories. */
data class FranchiseItem<T>(
    override val core: ItemCore<T>,
    val title: String?,
    val description: String?,
    val sectionLink: ValidSectionLink?,
    val numbered: Boolean,
    val items: List<ValidItem<T>>
) : ValidItem<T>()

/** A promoted item: the ad's content item, opened through the ad's link. */
data class NativeAdItem<T>(
    override val core: ItemCore<T>,
    val item: ValidItem<T>,
    override val sourceUrl: String
) : ValidItem<T>(), ValidClickableItem

/** A roundup: a titled list of stories on one subject. */
data class RoundupItem<T>(
    override val core: ItemCore<T>,
    val title: String?,
    val items: List<ValidItem<T>>
) : ValidItem<T>()

/** An item about something that happened to another item (a like, a flip). */
data class ActivityItem<T>(
    override val core: ItemCore<T>,
    val refersTo: ValidItem<T>
) : ValidItem<T>()

/** The cover at the top of a section. */
data class SectionCoverItem<T>(
    override val core: ItemCore<T>,
    override val id: String,
    val title: String,
    val image: ValidImage?,
    val description: String?,
    val author: AuthorCore
) : ValidItem<T>() {
    val authorDisplayName: String? get() = author.authorDisplayName
    val authorImage: ValidImage? get() = author.authorImage
    val authorSectionLink: ValidSectionLink? get() = author.authorSectionLink
}
