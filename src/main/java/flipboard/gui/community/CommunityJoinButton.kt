/*
 * Builds a join/joined TextView for a community section: construction inflates it, styles it from
 * the section's membership flag and attaches click and attach-state listeners. applyJoinedState
 * switches background and label together; joinCommunityGroup opens the join sheet, and
 * showLeaveGroupDialogFor asks for confirmation and hands the answer to LeaveGroupDialogListener.
 * navFrom goes to the join sheet and into the usage events logged here and in that listener.
 */
package flipboard.gui.community

import android.view.LayoutInflater
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * A join/joined button that can be used to join any community group.
 */
class CommunityJoinButton(internal val activity: FlipboardActivity, section: Section, internal val navFrom: String) {

    val joinButtonView: TextView

    init {
        // It is inflated with no parent, so the caller has to place joinButtonView in a container.
        val join = LayoutInflater.from(activity).inflate(R.layout.community_group_join_button, null) as TextView
        this.joinButtonView = join
        applyJoinedState(section.meta2.isMember)
        joinButtonView.setOnClickListener(JoinClickListener(this, section))

        joinButtonView.addOnAttachStateChangeListener(JoinButtonAttachListener(this, section))
    }

    /**
     * Example: true gives the joined background and joined label, false the join ones; both change
     * in one call so look and text always agree.
     */
    internal fun applyJoinedState(isGroupMember: Boolean) {
        val backgroundResourceId: Int = if (isGroupMember) {
            R.drawable.community_join_button_background_joined
        } else {
            R.drawable.community_join_button_background_join
        }
        joinButtonView.setBackgroundResource(backgroundResourceId)
        val textResourceId: Int = if (isGroupMember) {
            R.string.community_group_joined_button_text
        } else {
            R.string.community_group_join_button_text
        }
        joinButtonView.text = activity.resources.getString(textResourceId)
    }

    internal fun joinCommunityGroup(section: Section) {
        GroupJoinDialogs.showJoinSheet(activity, section, navFrom)
    }

    internal fun showLeaveGroupDialogFor(section: Section) {
        val message = StringFormatter.format(activity.resources.getString(R.string.community_group_leave_dialog_message),
                section.displayTitle)
        val builder = AlertDialogFragment()
        builder.setTitle(R.string.community_group_leave_group_dialog_title)
        builder.setMessage(message)
        builder.setNegativeText(R.string.cancel_button)
        builder.setPositiveText(R.string.community_group_confirm_leave)
        builder.setDialogListener(LeaveGroupDialogListener(builder, this, message, section))
        builder.show(activity, "leave_community_group")

        // Tracking
        val action = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
        action.set(UsageEvent.CommonEventData.type, "leave_group_dialog")
        action.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        action.set(UsageEvent.CommonEventData.nav_from, navFrom)
        action.submit()
    }
}
