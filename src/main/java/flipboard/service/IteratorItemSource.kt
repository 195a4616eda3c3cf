/*
 * Emits each non-null feed item from a JSON iterator and then completes the stream.
 */
package flipboard.service

import app.json.JsonIterator
import flipboard.model.FeedItem
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class IteratorItemSource(internal val iterator: JsonIterator<FeedItem>): ObservableOnSubscribe<FeedItem> {
    override fun subscribe(e: ObservableEmitter<FeedItem>) {
        // Cancellation is handled by IteratorSourceCancellable, which receives this source and so
        // its iterator.
        e.setCancellable(IteratorSourceCancellable(this))
        while (iterator.hasNext()) {
            val feedItem: FeedItem? = iterator.next()
            // Null entries are skipped, because RxJava does not accept null values.
            if (feedItem != null) {
                e.onNext(feedItem)
            }
        }
        e.onComplete()
    }
}
