package app.ui.events

import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable

/** An activity that publishes its lifecycle events, so streams can be bound to it. */
interface LifecycleSource {
    fun lifecycle(): Observable<ActivityEvent>
}
