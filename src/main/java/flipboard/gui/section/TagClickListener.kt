/*
 * On click, takes the FeedItem stored as the bound view's tag and shows the item animation for it.
 * The animation's title comes from the author link, else the topic link, else null.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.SocialActions

internal class TagClickListener(private val view: View, private val activity: FlipboardActivity,
                                private val section: Section) : View.OnClickListener {

    override fun onClick(view: View) {
        // The view given to the constructor is used instead of the clicked one, and its tag must
        // be a FeedItem or the cast throws.
        val item = this.view.tag as FeedItem
        val sectionLink = item.authorSectionLink ?: item.topicSectionLink
        SocialActions.showItemAnimation(activity, this.view, section, item, "layout", sectionLink?.title)
    }
}
