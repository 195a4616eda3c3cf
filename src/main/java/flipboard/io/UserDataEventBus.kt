package flipboard.io

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject

/**
 * Events of the user's data, delivered to whoever subscribes at the time (nothing is replayed).
 * It is itself the stream of the events.
 */
class UserDataEventBus<T : Any> : Observable<T>() {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun emit(event: T) = subject.onNext(event)

    fun events(): Observable<T> = this

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }
}
