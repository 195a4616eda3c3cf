/*
 * Builds Commentary, Magazine, Author and FeedSectionLink objects from accounts, feed items,
 * sections and stored database handlers. Each method allocates a fresh target, copies fields one
 * by one and sets some to fixed values, so fields not set here keep the target class's own
 * defaults. feedItemToFeedSectionLink also reads shared state: it asks the app's section manager
 * whether the linked section is followed. @JvmStatic lets Java callers invoke these as plain
 * static methods.
 */
package flipboard.model.utils

import app.json.GsonHelper
import flipboard.model.Author
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.Image
import flipboard.model.Magazine
import flipboard.service.Account
import flipboard.service.AppManager
import flipboard.service.DatabaseHandler
import flipboard.service.MagazineVisibility
import flipboard.service.Section

object ConversionHelper {
    @JvmStatic
    fun accountToCommentary(commentaryType: String, text: String?, account: Account): Commentary {
        val commentary = Commentary()
        commentary.service = account.service
        commentary.authorUsername = account.username
        commentary.authorDisplayName = account.name
        commentary.userid = account.userid
        commentary.type = commentaryType
        commentary.text = text
        // Only the first Image slot gets the account's image URL; the other four stay null.
        commentary.authorImage = Image(account.imageUrl, null, null, null, null)
        commentary.dateCreated = System.currentTimeMillis() / 1000
        commentary.sectionLinks = null
        commentary.commentCount = 0
        return commentary
    }

    @JvmStatic
    fun databaseHandlerToMagazine(handler: DatabaseHandler): Magazine? {
        val descriptor = handler.getBytes("descriptor")
        return if (descriptor != null) { GsonHelper.fromJsonBytes<Magazine>(descriptor, Magazine::class.java) } else null
    }

    @JvmStatic
    fun feedItemListToMagazineList(feedItemList: List<FeedItem>): List<Magazine> {
        val magazines = arrayListOf<Magazine>()
        for (feedItem in feedItemList) {
            val magazine = Magazine()
            magazine.title = feedItem.title
            // The match is exact and case-sensitive: only "public" yields publicMagazine, while
            // "Public" or a null visibility yields privateMagazine.
            magazine.magazineVisibility = if ("public" == feedItem.magazineVisibility)
                MagazineVisibility.publicMagazine else MagazineVisibility.privateMagazine
            magazine.remoteid = feedItem.remoteid
            magazine.author = feedItemToAuthor(feedItem)
            magazine.feedType = feedItem.feedType
            magazine.image = feedItem.image
            magazines.add(magazine)
        }
        return magazines
    }

    @JvmStatic
    private fun feedItemToAuthor(feedItem: FeedItem): Author {
        val author = Author()
        author.authorUsername = feedItem.authorUsername
        author.authorDisplayName = feedItem.authorDisplayName
        author.authorImage = feedItem.authorImage
        author.userid = feedItem.userid
        return author
    }

    @JvmStatic
    fun feedItemToFeedSectionLink(feedItem: FeedItem): FeedSectionLink {
        val sectionLink = FeedSectionLink()
        sectionLink.remoteid = feedItem.remoteid
        sectionLink.title = feedItem.title
        // The available image's URL goes into the second Image slot, unlike accountToCommentary,
        // which fills the first.
        val image = feedItem.availableImage?.image
        sectionLink.image = if (image != null) {
            Image(null, image, null, null, null)
        } else {
            null
        }
        sectionLink._private = feedItem._private
        // The following state comes from the section manager; when no section matches remoteid,
        // isFollowingAuthor keeps FeedSectionLink's default.
        val section = AppManager.instance.sectionManager.findSection(sectionLink.remoteid)
        if (section != null) {
            sectionLink.isFollowingAuthor = section.isFollowing
        }
        sectionLink.userID = feedItem.userid
        sectionLink.description = feedItem.description
        // type is taken from the item's feedType.
        sectionLink.type = feedItem.feedType
        sectionLink.service = feedItem.service
        return sectionLink
    }

    @JvmStatic
    fun sectionToFeedSectionLink(section: Section, type: String?): FeedSectionLink {
        val sectionLink = FeedSectionLink()
        sectionLink.remoteid = section.remoteId
        sectionLink.title = section.displayTitle
        sectionLink.image = Image(null, section.imageUrl, null, null, null)
        sectionLink._private = section.isPrivate
        sectionLink.isFollowingAuthor = section.isFollowing
        sectionLink.userID = section.userID
        sectionLink.type = type
        sectionLink.service = section.service
        return sectionLink
    }
}
