/*
 * Events reach only those subscribed when they are posted; nothing is replayed to later
 * subscribers.
 */
package flipboard.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Publishes finished sign-ins to the current subscribers. */
object LoginEventBus {

    @JvmField
    val bus = Bus()

    class Bus {
        // Serialized, so posts from different threads reach subscribers one at a time.
        private val subject = PublishSubject.create<LoginEvent>().toSerialized()

        fun post(event: LoginEvent) {
            subject.onNext(event)
        }

        fun events(): Observable<LoginEvent> = subject.hide()
    }
}
