package flipboard.gui.section

import android.os.Bundle
import app.json.GsonHelper
import flipboard.model.FeedItem

/**
 * Marks a page as one of the pages built from a franchise (a group item): which franchise, and
 * which of its pages this is.
 */
class FranchiseMeta(val item: FeedItem, pageIndex: Int, pageCount: Int) : PagePosition(pageIndex, pageCount) {

    /** The franchise (group) item the page belongs to. */
    val franchiseItem: FeedItem
        get() = item

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("item", GsonHelper.getGson().toJson(item))
        bundle.putInt("pageIndex", index)
        bundle.putInt("pageCount", count)
        return bundle
    }

    companion object {
        /**
         * Reads what [toBundle] wrote; null when the item is missing.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): FranchiseMeta? {
            val item = bundle.getString("item")?.let { GsonHelper.fromJson(it, FeedItem::class.java) } ?: return null
            return FranchiseMeta(item, bundle.getInt("pageIndex"), bundle.getInt("pageCount"))
        }
    }
}
