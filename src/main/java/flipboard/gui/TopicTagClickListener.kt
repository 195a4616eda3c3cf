/*
 * Opens the section a topic tag links to when the tag is clicked. It navigates from the tag view's
 * context with the item's flint ad and the current section, and ignores the clicked view argument.
 */
package flipboard.gui

import android.view.View
import flipboard.gui.section.SectionNavigator
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.Section

internal class TopicTagClickListener(
    private val tagView: TopicTagView,
    private val sectionLink: FeedSectionLink,
    private val item: FeedItem,
    private val section: Section?
) : View.OnClickListener {
    override fun onClick(view: View?) {
        SectionNavigator.forFeedSectionLink(sectionLink, item.flintAd, section)
            .openSection(tagView.context, "topic_tag")
    }
}
