/*
 * Takes a pair whose first value is a remote id and shares the section through SocialActions as a
 * new feed item of type section.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class SectionLinkConsumer(
        private val title: String,
        private val activity: FlipboardActivity,
        private val section: Section,
        private val origin: String) : Consumer<Pair<String, String>> {

    override fun accept(pair: Pair<String, String>) {
        val remoteId = pair.first

        SocialActions.share(
                activity = activity,
                item = FeedItem().apply {
                    sourceURL = remoteId
                    type = "section"
                    // this@SectionLinkConsumer selects the consumer's title, because a bare title
                    // inside apply would refer to the item's own.
                    this.title = this@SectionLinkConsumer.title
                },
                section = section,
                origin = origin)
    }
}
