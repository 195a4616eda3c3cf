package flipboard.service

import app.json.GsonHelper
import app.json.toListAndClose
import flipboard.model.SearchResultItem
import io.reactivex.functions.Function
import okhttp3.ResponseBody

/**
 * Reads the full search answer: one search result item a line.
 */
internal object FullSectionParser : Function<ResponseBody, List<SearchResultItem>> {
    override fun apply(body: ResponseBody): List<SearchResultItem> =
            GsonHelper.readLinesAs(body.byteStream(), SearchResultItem::class.java).toListAndClose()
}
