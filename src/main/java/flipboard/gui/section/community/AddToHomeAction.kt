/*
 * A function object that, when invoked, runs beforeAdd and then passes the result of
 * FavoriteSections.addFavorite2 for the section and remoteId to fetchSectionWithProgress, tagged
 * add_to_home.
 */
package flipboard.gui.section.community

import flipboard.activities.FlipboardActivity
import flipboard.gui.board.fetchSectionWithProgress
import flipboard.io.FavoriteSections
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class AddToHomeAction(val beforeAdd: () -> Unit, val section: Section, val remoteId: String, val activity: FlipboardActivity, val usageData: UsageEvent.MethodEventData) : () -> Unit {
    override fun invoke() {
        beforeAdd()
        FavoriteSections.addFavorite2(section, remoteId).fetchSectionWithProgress(activity, section, UsageEvent.EventDataType.add_to_home, usageData, remoteId)
    }
}
