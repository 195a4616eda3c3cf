/*
 * On each section item event, brings the header title view into line with the section's display
 * title, then passes the toolbar and the section to SectionPage.updateTitle.
 */
package flipboard.gui.section

import android.view.View
import android.widget.TextView
import flipboard.service.Section

internal class SectionTitleUpdater(private val owner: SectionPage)
    : io.reactivex.functions.Consumer<Section.SectionItemEvent> {
    override fun accept(it: Section.SectionItemEvent) {
        // Keep the visible header title in sync with the section's current title
        owner.headerView?.toolbar?.titleView?.findViewById<TextView?>(flipboard.app.R.id.header_title)?.let {
            // Only a visible view whose text differs is rewritten, so hidden titles keep their
            // text and matching titles are not set again.
            if (it.visibility == View.VISIBLE && it.text != owner.section.displayTitle) {
                it.text = owner.section.displayTitle
            }
        }
        // This runs even when the header or toolbar is missing; in that case a null toolbar is
        // passed.
        SectionPage.updateTitle(owner, owner.headerView?.toolbar, owner.section)
    }

}
