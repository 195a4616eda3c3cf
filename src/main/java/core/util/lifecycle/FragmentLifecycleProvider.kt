package core.util.lifecycle

import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable

/** A fragment that publishes its lifecycle events, so streams can be bound to it. */
interface FragmentLifecycleProvider {
    fun lifecycle(): Observable<FragmentEvent>
}
