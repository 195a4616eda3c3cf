/*
 * Keeps a caller-owned set of selected section links in step with a toggle: invoking with true
 * adds this link and false removes it, changing the shared set in place. Because it is a set,
 * adding twice or removing an absent link leaves it unchanged.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedSectionLink
import flipboard.util.ActionSheet

internal class SectionLinkToggle(private val link: FeedSectionLink,
                                private val activity: FlipboardActivity,
                                private val tracker: ActionSheet,
                                private val selectedLinks: MutableSet<FeedSectionLink>) : (Boolean) -> Unit {
    fun updateSelection(selected: Boolean) {
        if (selected) {
            selectedLinks.add(link)
        } else {
            selectedLinks.remove(link)
        }
    }

    override fun invoke(selected: Boolean) {
        updateSelection(selected)
    }
}
