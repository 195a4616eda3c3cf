/*
 * Wraps Activity.findViewById as a function value; bindActivityView passes it as its view finder.
 */
package flipboard.gui

import android.app.Activity
import android.support.annotation.IdRes
import android.view.View

internal object ActivityFindViewFunction : (Activity, Int) -> View {
    override operator fun invoke(activity: Activity, @IdRes id: Int): View {
        return activity.findViewById(id)
    }
}
