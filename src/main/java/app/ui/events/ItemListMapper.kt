package app.ui.events

import io.reactivex.Observable
import io.reactivex.functions.Function

/** Flattens a list into a stream of its items, in order. */
class ItemListMapper<T : Any> : Function<List<T>, Observable<T>> {
    override fun apply(items: List<T>): Observable<T> = Observable.fromIterable(items)
}
