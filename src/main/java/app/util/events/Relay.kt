/*
 * Thin wrapper around a serialized PublishSubject: accept delivers a value only to current
 * subscribers, and asObservable, events and observe all return the same stream.
 */
package app.util.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * 线程安全的 [PublishSubject] 简单封装.
 */
class Relay<T : Any> {

    private val subject = PublishSubject.create<T>().toSerialized()

    fun accept(t: T) = subject.onNext(t)

    fun asObservable(): Observable<T> = subject

    fun events(): Observable<T> = asObservable()

    fun observe(): Observable<T> = asObservable()
}
