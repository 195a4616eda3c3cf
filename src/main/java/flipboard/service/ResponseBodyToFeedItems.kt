/*
 * Adapts FeedUpdater.parseFeedItems to an Rx Function, so a response body becomes a stream of feed
 * items inside an Rx chain.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody

internal object ResponseBodyToFeedItems : Function<ResponseBody, Observable<FeedItem>> {
    override fun apply(t: ResponseBody): Observable<FeedItem> {
        return FeedUpdater.parseFeedItems(t)
    }
}
