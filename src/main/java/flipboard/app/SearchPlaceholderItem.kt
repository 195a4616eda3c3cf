package flipboard.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.ui.ActivityLifecycleTracker

/**
 * Feeds activity starts and stops to [ActivityLifecycleTracker], which tells when the app goes to
 * the foreground or the background.
 */
class SearchPlaceholderItem : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        ActivityLifecycleTracker.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        ActivityLifecycleTracker.onActivityStopped(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
