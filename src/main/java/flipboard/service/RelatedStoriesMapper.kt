/*
 * Maps a related-stories item onto the given stream, passing each emitted value through a
 * RelatedStoriesLookup for that item.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class RelatedStoriesMapper(private val list: Observable<*>) : Function<FeedItem, Observable<FeedItem>> {
    override fun apply(relatedStoriesItem: FeedItem): Observable<FeedItem> =
            list.map(RelatedStoriesLookup(relatedStoriesItem))
}
