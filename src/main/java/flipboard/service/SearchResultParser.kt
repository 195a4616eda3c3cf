/*
 * Reads a response body as line-delimited JSON, one search result item per line, and collects the
 * items into a list, closing the reader afterwards.
 */
package flipboard.service

import app.json.GsonHelper
import app.json.toListAndClose
import flipboard.model.SearchResultItem
import io.reactivex.functions.Function
import okhttp3.ResponseBody

object SearchResultParser : Function<ResponseBody, List<SearchResultItem>> {
    override fun apply(it: ResponseBody): List<SearchResultItem> {
        return GsonHelper.readLinesAs(it.byteStream(), SearchResultItem::class.java).toListAndClose()
    }
}
