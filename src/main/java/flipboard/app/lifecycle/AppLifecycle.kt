package flipboard.app.lifecycle

import app.ui.ActivityLifecycleTracker
import io.reactivex.Observable

object AppLifecycle {
    /** True each time the app comes to the foreground, false each time it goes to the background. */
    @JvmStatic
    fun foregroundChanges(): Observable<Boolean> =
            ActivityLifecycleTracker.getMessages().map { it is ActivityLifecycleTracker.Message.FOREGROUNDED }
}
