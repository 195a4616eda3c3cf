/*
 * Opens the view-all-members bottom sheet for a section and logs usage events for it. It also
 * submits magazine edit-tap events with an optional list of topic ids.
 */
package flipboard.gui.board

import app.usage.UsageEventTracker
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener
import flipboard.activities.FlipboardActivity
import flipboard.gui.community.CommunityContributorsView
import flipboard.model.TopicInfo
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import flipboard.toolbox.usage.UsageEvent.MethodEventData

object SectionMembersHelper {

    @JvmStatic
    fun showViewAllMembers(flipboardActivity: FlipboardActivity, section: Section, navFrom: String) {
        val bottomSheet = flipboardActivity.bottomSheet
        // Peeks at two thirds of the sheet height; for example, a height of 900 gives a
        // translation of 600.
        bottomSheet.setPeekSheetTranslation(bottomSheet.height * 2f / 3f)
        val contributorsView = CommunityContributorsView(flipboardActivity, section)
        bottomSheet.showWithSheetView(contributorsView.contentView)
        bottomSheet.addOnSheetDismissedListener(object : OnSheetDismissedListener {
            override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
                // The listener removes itself, so it fires once for this sheet. It then hands
                // dismissal back to the activity.
                bottomSheetLayout.removeOnSheetDismissedListener(this)
                flipboardActivity.onBottomSheetDismissed()
            }
        })
        // Auto-rotation is turned off while the sheet is shown.
        flipboardActivity.setAutoRotateEnabled(false)

        logSectionSwitcherTap(section)

        UsageEvent.create(EventAction.click, EventCategory.general).set(CommonEventData.method, "view_all_members")
                .set(CommonEventData.type, section.sectionType)
                .set(CommonEventData.section_id, section.remoteId)
                .set(CommonEventData.nav_from, navFrom)
                .submit()
    }

    private fun logSectionSwitcherTap(section: Section) = UsageEventTracker.createSectionEvent(EventCategory.section, EventAction.tap_fast_section_switcher, section).submit()

    @JvmStatic
    fun submitEditEvent(method: MethodEventData, navFrom: String, list: List<TopicInfo>? = null) {
        val event = UsageEvent.create(EventAction.tap_edit, EventCategory.magazine)
                .set(CommonEventData.method, method)
                .set(CommonEventData.nav_from, navFrom)
        if (list != null) {
            // Topic ids are joined with commas, for example "a,b". A null list leaves target_id
            // unset; an empty list sets it to an empty string.
            event.set(CommonEventData.target_id, list.joinToString(",") { it.id })
        }
        event.submit()
    }
}
