package core.util

import app.ui.ActivityLifecycleTracker
import io.reactivex.Observable

object AppStateHelper {
    /** The app's foreground and background changes. */
    @JvmStatic
    val events: Observable<ActivityLifecycleTracker.Message>
        get() = ActivityLifecycleTracker.getMessages()
}
