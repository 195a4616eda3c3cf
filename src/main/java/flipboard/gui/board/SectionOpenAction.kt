/*
 * Action-list callback that opens the captured section through SectionLauncher by its section id,
 * with the captured navFrom as the navigation source.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SectionLauncher

/**
 * section open action
 *
 */
internal class SectionOpenAction(private val activity: FlipboardActivity, private val section: Section,
                                 private val magazine: Magazine, private val methodData: UsageEvent.MethodEventData,
                                 private val navFrom: String) : (ActionListItemViewHolder) -> Unit {

    /**
     * The section opened is fixed at construction, whichever row holder is passed.
     */
    override fun invoke(p1: ActionListItemViewHolder) {
        SectionLauncher.open(activity, section.sectionId, navFrom)
    }

}
