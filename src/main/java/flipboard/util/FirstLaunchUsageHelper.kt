package flipboard.util

import flipboard.toolbox.usage.UsageEvent

/**
 * First-launch usage events; the same as [FirstLaunchHelper2.createCategoryEvent].
 */
object FirstLaunchUsageHelper {
    @JvmStatic
    fun createCategoryEvent(action: UsageEvent.EventAction): UsageEvent = FirstLaunchHelper2.createCategoryEvent(action)
}
