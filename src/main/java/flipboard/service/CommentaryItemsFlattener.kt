/*
 * Splits a commentary result into a stream that emits each of its items in order.
 */
package flipboard.service

import flipboard.model.CommentaryResult
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object CommentaryItemsFlattener : Function<CommentaryResult, Observable<CommentaryResult.Item>> {
    override fun apply(t: CommentaryResult): Observable<CommentaryResult.Item> = Observable.fromIterable(t.items)
}
