/*
 * Opens a contributor's section when their row is tapped, using the holder's context and
 * "group_member_list" as the source.
 */
package flipboard.gui.community

import android.view.View
import flipboard.gui.section.SectionNavigator
import flipboard.service.Section

class CommunityMemberClickListener(private val section: Section, private val holder: CommunityContributorAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        val navigator = SectionNavigator.forSection(section)
        navigator.openSection(holder.itemView.context, "group_member_list")
    }
}
