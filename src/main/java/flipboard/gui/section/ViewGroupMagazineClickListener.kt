package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.service.Section

/**
 * "View" action of the group magazine prompt: opens the magazine the user now contributes to.
 */
internal class ViewGroupMagazineClickListener(
        private val activity: FlipboardActivity,
        private val section: Section) : View.OnClickListener {

    override fun onClick(v: View?) {
        SectionNavigator.forSection(section).openSection(activity, "group_magazine_prompt")
    }
}
