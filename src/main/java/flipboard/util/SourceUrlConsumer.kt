/*
 * Uses only the second string of the pair, as a source URL. It builds a feed link for the section
 * with the section's own link type, sets that URL on it and shows the item animation for a
 * FeedItem wrapping the link, passing the title and index through.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.utils.ConversionHelper
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class SourceUrlConsumer<T>(private val section: Section, private val activity: FlipboardActivity, private val sectionTitle: String, private val itemIndex: Int) : Consumer<Pair<String, String>> {
    override fun accept(pair: Pair<String, String>) {
        val sourceUrl = pair.second
        val link = ConversionHelper.sectionToFeedSectionLink(section, section.getLinkTypeForThisSection())
        link.sourceURL = sourceUrl
        SocialActions.showItemAnimation(activity, activity.rootView, section, FeedItem(link), sectionTitle, null, itemIndex = itemIndex)
    }
}
