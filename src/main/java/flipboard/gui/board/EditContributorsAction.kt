/*
 * Action-sheet callback that starts contributor editing for one magazine through
 * MagazineMenuActions.editContributors, using the activity, section, magazine, usage method and
 * navFrom captured at construction.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionSheetItem

/**
 * action sheet handler for [MagazineMenuActions.editContributors].
 *
 */
internal class EditContributorsAction(private val activity: FlipboardActivity, private val section: Section,
                                      private val magazine: Magazine, private val methodData: UsageEvent.MethodEventData,
                                      private val navFrom: String) : (ActionSheetItem) -> Unit {

    /**
     * Each tap makes the same call with the same captured arguments.
     */
    override fun invoke(p1: ActionSheetItem) {
        MagazineMenuActions.editContributors(activity, section, magazine, methodData, navFrom)
    }

}
