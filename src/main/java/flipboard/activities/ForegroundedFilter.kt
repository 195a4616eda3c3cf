/*
 * Passes only FOREGROUNDED lifecycle messages that belong to this exact activity instance.
 */
package flipboard.activities

import app.ui.ActivityLifecycleTracker
import io.reactivex.functions.Predicate

/**
 * selects FOREGROUNDED messages for the given activity
 */
internal class ForegroundedFilter(private val activity: FirstLaunchCoverActivity) :
        Predicate<ActivityLifecycleTracker.Message> {
    /**
     * Identity (===) is used, so another instance of the same activity class does not pass.
     */
    override fun test(message: ActivityLifecycleTracker.Message) =
            message is ActivityLifecycleTracker.Message.FOREGROUNDED && message.activity === activity
}
