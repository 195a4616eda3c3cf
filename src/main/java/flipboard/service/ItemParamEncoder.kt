package flipboard.service

import app.json.GsonHelper
import flipboard.model.FeedItem
import java.net.URLEncoder

/**
 * An item already shown, as an `item=` value of a feed request: the URL-encoded JSON of its id and
 * type. The server answers with the id alone for items that did not change.
 */
internal object ItemParamEncoder : (FeedItem) -> CharSequence {
    override fun invoke(item: FeedItem): CharSequence =
            URLEncoder.encode(GsonHelper.toJson(mapOf("id" to item.id, "type" to item.type)), "UTF-8")
}
