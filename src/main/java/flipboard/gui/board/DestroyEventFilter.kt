/*
 * Stateless Rx predicate that passes only the DESTROY activity event and rejects every other
 * event.
 */
package flipboard.gui.board

import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.functions.Predicate

internal object DestroyEventFilter : Predicate<ActivityEvent> {
    override fun test(t: ActivityEvent): Boolean {
        return t == ActivityEvent.DESTROY
    }
}
