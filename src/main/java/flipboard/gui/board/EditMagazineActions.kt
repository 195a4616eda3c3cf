package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.community.GroupJoinDialogs
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Opens the edit menu of the section: the board options for a board, otherwise the magazine's
 * actions.
 */
fun editMagazine(activity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) {
    if (section.isBoard) {
        BoardEditor.showSectionOptions(activity, section, navMethod, navFrom)
    } else {
        MagazineActions.showSectionActions(activity, section, navMethod, navFrom)
    }
}

/**
 * Shows the sheet for joining the section's community group.
 */
fun showJoinSheet(activity: FlipboardActivity, section: Section, navFrom: String) {
    GroupJoinDialogs.showJoinSheet(activity, section, navFrom)
}
