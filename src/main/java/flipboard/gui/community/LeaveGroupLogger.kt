/*
 * Action that submits a leave_group social usage event with the section's type, the section id and
 * the button's navFrom. Its success field is read from the IntRef shared with LeaveGroupHandler,
 * which writes 1 into it when a result arrives.
 */
package flipboard.gui.community

import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class LeaveGroupLogger(val host: LeaveGroupDialogListener, val success: Ref.IntRef) : Action {
    override fun run() {
        val usage = UsageEvent.create(UsageEvent.EventAction.leave_group, UsageEvent.EventCategory.social)
        usage[UsageEvent.CommonEventData.type] = host.section.sectionType
        usage[UsageEvent.CommonEventData.section_id] = host.section.remoteId
        usage[UsageEvent.CommonEventData.success] = success.element
        usage[UsageEvent.CommonEventData.nav_from] = host.joinButton.navFrom
        usage.submit()
    }
}
