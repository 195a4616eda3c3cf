package flipboard.gui.board

import flipboard.toolbox.usage.UsageEvent

/**
 * Usage logging for the magazine and board creation flow.
 */
object BoardSectionLauncher {

    /**
     * Logs that the creation screen was opened, with the section and root topic it was opened
     * for, if any.
     */
    @JvmStatic
    fun logCreateFlowOpened(sectionId: String?, rootTopicId: String?, navFrom: String?) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.magazine)
                .set(UsageEvent.CommonEventData.type, "create_magazine")
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.target_id, rootTopicId)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
    }
}
