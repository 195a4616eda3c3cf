/*
 * Turns a response body into an Observable of FeedItems; the whole body is parsed into a list
 * inside apply, before any item is emitted.
 */
package flipboard.service

import app.json.GsonHelper
import app.json.toListAndClose
import flipboard.model.FeedItem
import okhttp3.ResponseBody
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object FeedItemMapper : Function<ResponseBody, Observable<FeedItem>> {

    override fun apply(`in`: ResponseBody): Observable<FeedItem> {
        val processor = GsonHelper.readLinesAs(`in`.byteStream(), FeedItem::class.java).toListAndClose()
        return Observable.fromIterable(processor)
    }
}
