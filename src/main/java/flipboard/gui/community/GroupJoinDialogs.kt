/*
 * Offers two ways to invite the user into a community group section. The first is an alert whose
 * buttons are handled by JoinPromptListener. The second is a bottom sheet hosting a
 * CommunityGroupJoinView wired to a JoinGroupAction. Only the alert path records usage here: a
 * display event tagged with the section id and the caller's navFrom.
 */
package flipboard.gui.community

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.widget.FrameLayout
import app.ui.ActivityUtils
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

object GroupJoinDialogs {
    fun showJoinPrompt(activity: FlipboardActivity, section: Section, navFrom: String) {
        val dialog = AlertDialogFragment()
        dialog.setTitle(activity.getString(flipboard.app.R.string.community_group_join_prompt_message, section.displayTitle))
        dialog.setPositiveText(flipboard.app.R.string.community_group_join_button_text)
        dialog.setNegativeText(flipboard.app.R.string.maybe_later)
        dialog.setDialogListener(JoinPromptListener(dialog, activity, section, navFrom))
        // The impression below is built and submitted unconditionally after this call, whatever
        // showIfActive decides about displaying the dialog.
        dialog.showIfActive(activity, "join_group_prompt")
        val impression = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
        impression.set(UsageEvent.CommonEventData.type, "join_group_prompt")
        impression[UsageEvent.CommonEventData.section_id] = section.remoteId
        impression[UsageEvent.CommonEventData.nav_from] = navFrom
        impression.submit()
    }

    fun showJoinSheet(activity: FlipboardActivity, section: Section, navFrom: String) {
        val dialog = BottomSheetDialog(activity)
        val view = CommunityGroupJoinView(activity, section, navFrom, JoinGroupAction(dialog, section))
        dialog.setContentView(view.contentView)
        // The sheet's frame is looked up only after setContentView, which creates the
        // design_bottom_sheet container it lives in.
        val behavior = BottomSheetBehavior.from(dialog.findViewById<FrameLayout>(android.support.design.R.id.design_bottom_sheet))
        // Setting peek height to the full screen height makes the collapsed sheet show as much
        // content as the screen allows.
        behavior.peekHeight = ActivityUtils.screenHeight()
        dialog.show()
    }
}
