/*
 * Passes only lifecycle messages whose activity is the owner's activity, compared by identity with
 * `===`.
 */
package flipboard.gui

import app.ui.ActivityLifecycleTracker
import io.reactivex.functions.Predicate

internal class SameMessageFilter
constructor(private val owner: HomeCarouselController) : Predicate<ActivityLifecycleTracker.Message> {
    override fun test(it: ActivityLifecycleTracker.Message): Boolean {
        return it.activity === owner.activity
    }
}
