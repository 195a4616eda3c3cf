/*
 * Callback for an action list item that opens a section by showing a fast section switcher built
 * from the activity, section and event name.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.section.FastSectionSwitcher
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

internal class SectionOpener(
    private val activity: FlipboardActivity,
    private val section: Section,
    private val eventData: UsageEvent.MethodEventData,
    private val eventName: String
) : (ActionListItemViewHolder) -> Unit {

    override fun invoke(it: ActionListItemViewHolder) {
        openSection(it)
    }

    /**
     * A new switcher is built on each call, so nothing is kept between clicks.
     */
    fun openSection(it: ActionListItemViewHolder) = FastSectionSwitcher(activity, section, eventName).showSwitcher()
}
