/*
 * Keeps a completion flag and a second "already reported" flag in FlipboardManager's shared
 * preferences. logCompletion reads the completion flag to fill the event's success field. It then
 * sets the reported flag, so later calls return before submitting anything.
 */
package app.abtesting.experiments

import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

/** Whether this user finished the onboarding, kept in the preferences and reported once. */
object OnboardingExperiment {

    private const val KEY_COMPLETED = "onboarding_experiment_completed"
    private const val KEY_LOGGED = "onboarding_experiment_completion_logged"

    @JvmStatic
    fun setCompleted(completed: Boolean) {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean(KEY_COMPLETED, completed).apply()
    }

    @JvmStatic
    fun isCompleted(): Boolean = FlipboardManager.instance.sharedPreferences.getBoolean(KEY_COMPLETED, false)

    /** Submits the completion usage event, the first time only. */
    @JvmStatic
    fun logCompletion() {
        val prefs = FlipboardManager.instance.sharedPreferences
        if (prefs.getBoolean(KEY_LOGGED, false)) {
            return
        }
        // success is 1 or 0, taken from the completion flag at the moment of this call. A
        // setCompleted(true) made after the first report is never reported.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, "onboarding")
                .set(UsageEvent.CommonEventData.success, if (isCompleted()) 1 else 0)
                .submit()
        prefs.edit().putBoolean(KEY_LOGGED, true).apply()
    }
}
