package flipboard.gui.section

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

/**
 * After a group magazine was added to a smart magazine: the smart magazine takes the board's new
 * TOC version and the addition is recorded. A version below 0 means the update failed.
 */
internal class BoardUpdatedConsumer(
        private val magazineSection: Section,
        private val rootTopicId: String,
        private val smartMagazine: Section) : Consumer<Int> {

    override fun accept(version: Int) {
        if (version < 0) {
            return
        }
        smartMagazine.tocSection.version = version
        UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.magazine)
                .set(UsageEvent.CommonEventData.section_id, magazineSection.remoteId)
                .set(UsageEvent.CommonEventData.target_id, rootTopicId)
                .submit()
    }
}
