package flipboard.toolbox

import app.ui.ActivityLifecycleTracker

object AppState {
    /** Whether an activity of the app (or a custom tab it shows) is started. */
    @JvmStatic
    fun isForeground(): Boolean = ActivityLifecycleTracker.isInForeground
}
