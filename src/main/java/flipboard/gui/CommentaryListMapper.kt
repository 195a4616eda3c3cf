/*
 * Turns one feed item into a stream that emits each Commentary in its commentary list, in list
 * order.
 */
package flipboard.gui

import flipboard.model.Commentary
import flipboard.model.FeedItem
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object CommentaryListMapper : Function<FeedItem, Observable<Commentary>> {

	override fun apply(feedItem: FeedItem): Observable<Commentary> {
		return Observable.fromIterable<Commentary>(feedItem.commentary.commentary)
	}
}
