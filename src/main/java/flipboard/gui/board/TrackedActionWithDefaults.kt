/*
 * Wraps an action so that invoking it first runs the action and then calls
 * BoardEditor.showBottomSheetMenu with the same activity, section, event data and label.
 */
package flipboard.gui.board

import flipboard.gui.board.BoardEditor.showBottomSheetMenu

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class TrackedActionWithDefaults(
    private val action: () -> Unit,
    private val activity: FlipboardActivity,
    private val section: Section,
    private val eventData: UsageEvent.MethodEventData,
    private val eventLabel: String
) : () -> Unit {
    override fun invoke(): Unit {
        action()
        showBottomSheetMenu(activity, section, eventData, eventLabel)
    }
}
