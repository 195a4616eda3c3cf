/*
 * Opens the given section when a follow-discovery row is tapped, using the row's context and
 * "follow_discovery" as the source.
 */
package flipboard.gui.community

import android.view.View
import flipboard.gui.section.SectionNavigator
import flipboard.service.Section

class FollowDiscoveryClickListener (private val itemView: FollowDiscoveryItemView, private val section: Section) : View.OnClickListener {
    override fun onClick(v: View) {
        val navigator = SectionNavigator.forSection(section)
        navigator.openSection(itemView.context, "follow_discovery")
    }
}
