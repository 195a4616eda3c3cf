package app.util.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * 用于处理事件发布订阅问题的事件总线
 *
 * @param T The base type of all the events this [EventBus] can process.
 * @param M The message category of events.
 */
class EventBus<T : EventBus.Event<out M>, M : Enum<*>> {

    /**
     * Serialized so post may be called from several threads at once. Events posted before a
     * subscription are not replayed to it.
     */
    private val subject = PublishSubject.create<T>().toSerialized()

    /**
     * Base class of the events posted to an [EventBus], tagged by their [message].
     */
    abstract class Event<M : Enum<*>>(val message: M)

    fun post(message: T) {
        subject.onNext(message)
    }

    fun events(): Observable<T> {
        return subject
    }

    /**
     * Passes only events whose message is one of messages. With no messages given, nothing passes.
     */
    fun eventsFor(vararg messages: M): Observable<T> {
        return events().filter(MessageFilter(messages))
    }

}
