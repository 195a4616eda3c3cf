package flipboard.util

import flipboard.toolbox.usage.UsageEvent

/**
 * The first-launch onboarding as a whole.
 */
object OnboardingSession {
    /**
     * Records that the user finished onboarding.
     */
    @JvmStatic
    fun end() {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.method, FirstLaunchHelper2.userTypeEventData)
                .set(UsageEvent.CommonEventData.success, 1)
                .submit()
    }
}
