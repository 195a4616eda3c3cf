/*
 * On click, opens the info screen for the NoContentView's section and logs a magazine view. It
 * then removes that section's remoteId entry through GroupMagazineInvites.removePromptEntry.
 */
package flipboard.gui

import android.view.View
import flipboard.gui.board.MagazineActions
import flipboard.gui.section.GroupMagazineInvites
import flipboard.util.getActivity

internal class SectionActionClickListener(private val view: NoContentView) : View.OnClickListener {
    override fun onClick(v: View?) {
        MagazineActions.openSectionInfo(view.getActivity(), view.section)
        MagazineActions.logMagazineView(view.section)
        GroupMagazineInvites.removePromptEntry(view.section.remoteId)
    }
}
