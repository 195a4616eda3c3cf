/*
 * Dialog listener for the join-group prompt. Both buttons submit a general click usage event of
 * type "join_group_prompt" that carries the section's remote id and the navFrom value given at
 * construction. The method is "tap_maybe_later" for the negative button and "tap_join" for the
 * positive one. Only the positive button does anything more: it opens the join sheet, with
 * "join_group_prompt" as the source, before logging.
 */
package flipboard.gui.community

import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

class JoinPromptListener(
        private val activityHost: AlertDialogFragment,
        private val activity: FlipboardActivity,
        private val section: Section,
        private val navFrom: String
) : DialogFragmentListenerAdapter() {
    override fun onNegativeButtonClicked(dialog: DialogFragment) {
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
            set(UsageEvent.CommonEventData.method, "tap_maybe_later")
            set(UsageEvent.CommonEventData.type, "join_group_prompt")
            set(UsageEvent.CommonEventData.section_id, section.remoteId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            // submit is called inside apply, after all four fields are set, so the event is sent
            // complete.
            submit()
        }
    }

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        // The activity is read from activityHost at click time rather than taken from the
        // constructor's activity field. The cast assumes the host fragment is attached to a
        // FlipboardActivity.
        val activity = activityHost.activity as FlipboardActivity
        GroupJoinDialogs.showJoinSheet(activity, section, "join_group_prompt")
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
            set(UsageEvent.CommonEventData.method, "tap_join")
            set(UsageEvent.CommonEventData.type, "join_group_prompt")
            set(UsageEvent.CommonEventData.section_id, section.remoteId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            submit()
        }
    }
}
