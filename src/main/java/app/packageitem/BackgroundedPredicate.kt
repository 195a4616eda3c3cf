/*
 * A stateless filter that passes only BACKGROUNDED lifecycle messages. Because it holds no state,
 * the single shared INSTANCE can be reused.
 */
package app.packageitem

import app.ui.ActivityLifecycleTracker
import io.reactivex.functions.Predicate

internal class BackgroundedPredicate : Predicate<ActivityLifecycleTracker.Message> {
    override fun test(t: ActivityLifecycleTracker.Message): Boolean {
        return t is ActivityLifecycleTracker.Message.BACKGROUNDED
    }

    companion object {

        val INSTANCE = BackgroundedPredicate()
    }
}
