package app.ui.rx

import io.reactivex.Observable
import io.reactivex.functions.Function

/** Flattens an iterable into a stream of its items, in order. */
class IterableFlattener<T : Any> : Function<Iterable<T>, Observable<T>> {
    override fun apply(items: Iterable<T>): Observable<T> = Observable.fromIterable(items)
}
