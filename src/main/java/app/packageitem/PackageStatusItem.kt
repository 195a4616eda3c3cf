/*
 * Wraps a status item as a package feed row of type ITEM_STATUS and copies the fields the row
 * shows once, at construction. The optional number becomes a label, and the service name picks a
 * badge icon and colour.
 */
package app.packageitem

import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.model.StatusItem
import flipboard.model.ValidImage
import flipboard.model.ValidSectionLink

class PackageStatusItem(item: StatusItem<FeedItem>, n: Int?, isLast: Boolean) : ValidItemBase<StatusItem<FeedItem>>(PackageAdapter.Companion.ViewType.ITEM_STATUS, item, isLast) {

    private val itemIndex: Int? = n
    val text: String?
    val indexLabel: String?
    val sectionLinks: List<ValidSectionLink>?
    val dateCreated: Long?
    val serviceIcon: ServiceIcon?
    val authorImage: ValidImage?
    val authorDisplayName: String?
    val authorUsername: String?
    private val sourceUrl: String?

    enum class ServiceIcon(val iconResId: Int, val colorResId: Int) {
        FLIPBOARD(R.drawable.ic_badge_flipboard, R.color.brand_red),
        TWITTER(R.drawable.ic_badge_twitter, R.color.twitter_blue);
    }

    init {
        text = item.text
        // For example, n = 3 gives "3." and null gives no label.
        indexLabel = if (itemIndex != null) "${itemIndex}." else null
        sectionLinks = item.sectionLinks
        dateCreated = item.dateCreated
        // Any other service name, including null, gets no badge.
        serviceIcon = when (item.service) {
            "flipboard" -> ServiceIcon.FLIPBOARD
            "twitter" -> ServiceIcon.TWITTER
            else -> null
        }
        authorImage = item.authorImage
        authorDisplayName = item.authorDisplayName
        authorUsername = item.authorUsername
        sourceUrl = item.sourceUrl
    }
}
