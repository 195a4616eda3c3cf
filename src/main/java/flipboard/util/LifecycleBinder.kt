package flipboard.util

import flipboard.activities.FlipboardActivity
import io.reactivex.Observable

/**
 * Ends a stream with the activity's lifecycle; the same as [bindToActivity].
 */
object LifecycleBinder {
    @JvmStatic
    fun <T> bind(observable: Observable<T>, activity: FlipboardActivity): Observable<T> = observable.bindToActivity(activity)
}
