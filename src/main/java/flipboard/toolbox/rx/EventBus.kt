package flipboard.toolbox.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Publishes events to the current subscribers; it is safe to emit from several threads. Nothing is
 * replayed to later subscribers.
 */
class EventBus<T : Any> {

    private val subject = PublishSubject.create<T>().toSerialized()

    fun emit(event: T) {
        subject.onNext(event)
    }

    fun events(): Observable<T> = subject.hide()
}
