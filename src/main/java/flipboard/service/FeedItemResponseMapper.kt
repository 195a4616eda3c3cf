/*
 * Turns a raw feed response body into an observable of feed items by handing the parsing to the
 * shared FeedUpdater instance.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody

internal object FeedItemResponseMapper: Function<ResponseBody, Observable<FeedItem>> {
    override fun apply(responseBody: ResponseBody): Observable<FeedItem> {
        return FeedUpdater.instance.parseFeedItems(responseBody)
    }
}
