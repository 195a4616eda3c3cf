/*
 * Receives the result of a request that hides an item of a section: a success becomes one
 * show-less usage event, and an error becomes only a warning in the social log.
 */
package flipboard.util

import flipboard.service.FlapService
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Records a show-less usage event once the server has hidden an item of the section.
 */
internal class QualityObserver(
        private val section: Section,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String) : FlapService.TypedResultObserver<Map<String, Any>> {

    /**
     * The result map is not read, so every success is reported the same way.
     */
    override fun onSuccess(result: Map<String, Any>) {
        UsageEvent.create(UsageEvent.EventAction.show_less, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                .set(UsageEvent.CommonEventData.method, navMethod)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
    }

    override fun onError(message: String) {
        SocialActions.logger.warn("failed to hide item in %s: %s", section.remoteId, message)
    }
}
