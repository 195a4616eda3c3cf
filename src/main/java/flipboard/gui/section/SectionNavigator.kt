package flipboard.gui.section

import android.app.Activity
import android.content.Context
import android.content.Intent
import flipboard.activities.SectionActivity
import flipboard.model.Ad
import flipboard.model.FeedSectionLink
import flipboard.model.SearchResultItem
import flipboard.model.TocSection
import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Opens a section in a [SectionActivity]. The factories in the companion build the [Section] from
 * whatever the caller holds (a section, a link, a search result, an id); [openSection] makes sure
 * the user knows the section, so the activity can find it by id, and starts the activity.
 *
 * A section opened from an ad ([flintAd]) carries the ad's metric values while it is shown.
 */
class SectionNavigator private constructor(
    private val section: Section,
    private val flintAd: Ad? = null,
    private val adOrigin: Section? = null
) {

    /**
     * Lets the caller add extras to the section intent before the activity is started.
     */
    fun interface OpenCallback {
        fun beforeOpen(intent: Intent)
    }

    @JvmOverloads
    fun openSection(
        context: Context,
        navFrom: String,
        initialPageIndex: Int = -1,
        finishActivitiesForSameSection: Boolean = false,
        callback: OpenCallback? = null
    ) {
        val user = FlipboardManager.instance.user
        val target = user.getSectionById(section.remoteId) ?: section.also { user.addSection(it) }
        flintAd?.item?.let { target.setAdMetricValues(it.adMetricValues) }
        val intent = SectionActivity.createIntent(context, target.remoteId, navFrom, initialPageIndex, finishActivitiesForSameSection)
        adOrigin?.let { intent.putExtra("extra_origin_section_id", it.remoteId) }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        callback?.beforeOpen(intent)
        context.startActivity(intent)
    }

    /**
     * Same as [openSection] with the defaults.
     */
    fun open(context: Context, navFrom: String) = openSection(context, navFrom)

    companion object {
        /**
         * The factories themselves, for callers that hold a factory reference.
         */
        @JvmStatic
        val FACTORY: Companion
            get() = this

        @JvmStatic
        fun forSection(section: Section) = SectionNavigator(section)

        @JvmStatic
        fun forSection(tocSection: TocSection) = SectionNavigator(Section(tocSection))

        @JvmStatic
        @JvmOverloads
        fun forFeedSectionLink(link: FeedSectionLink, flintAd: Ad? = null, adOrigin: Section? = null) =
            SectionNavigator(
                Section(link.remoteid.orEmpty(), link.feedType, link.title, link.service, link.image?.smallURL, link._private),
                flintAd,
                adOrigin
            )

        @JvmStatic
        fun forFeedSectionLink(tocSection: TocSection) = forSection(tocSection)

        @JvmStatic
        fun fromFeedSectionLink(link: FeedSectionLink) = forFeedSectionLink(link)

        @JvmStatic
        fun forSectionLink(link: FeedSectionLink) = forFeedSectionLink(link)

        @JvmStatic
        @JvmOverloads
        fun fromValidSectionLink(link: ValidSectionLink, flintAd: Ad? = null, adOrigin: Section? = null) =
            SectionNavigator(
                Section(link.remoteid, link.feedType, link.title, link.service, link.image?.largestAvailableUrl, link._private),
                flintAd,
                adOrigin
            )

        @JvmStatic
        fun forSearchResult(result: SearchResultItem) =
            SectionNavigator(Section(result.remoteid.toString(), result.feedType, result.title, result.service, result.imageURL, false))

        @JvmStatic
        fun forSectionId(sectionId: String) = SectionNavigator(Section(sectionId, null, null, null, null, false))

        @JvmStatic
        fun fromSectionId(remoteId: String, feedType: String?, title: String?, service: String?, imageUrl: String?) =
            SectionNavigator(Section(remoteId, feedType, title, service, imageUrl, false))

        /**
         * A section opened from [ad] shown in [adOrigin].
         */
        @JvmStatic
        fun forSectionDetails(
            remoteId: String, feedType: String?, title: String?, service: String?, imageUrl: String?,
            ad: Ad?, adOrigin: Section?
        ) = SectionNavigator(Section(remoteId, feedType, title, service, imageUrl, false), ad, adOrigin)
    }
}
