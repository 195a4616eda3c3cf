package flipboard.service

import app.json.GsonHelper
import app.json.toListAndClose
import flipboard.model.FeedItem
import g.U
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object FeedItemMapper : Function<U, Observable<FeedItem>> {

    override fun apply(`in`: U): Observable<FeedItem> {
        // Reads one FeedItem per line and collects them all into a list, closing the source before
        // anything is emitted.
        val processor = GsonHelper.readLinesAs(`in`.b(), FeedItem::class.java).toListAndClose()
        return Observable.fromIterable(processor)
    }
}
