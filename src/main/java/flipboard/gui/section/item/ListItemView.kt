/*
 * Fills a list with one row per status in the item's referredByItems, in list order; each row
 * shows author and text and carries its status as its tag.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A list of statuses (e.g. recent tweets) gathered on one page element.
 */
class ListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    override fun onBind(section: Section?, item: FeedItem) {
        val list = findViewById<LinearLayout>(R.id.item_list_rows)
        // Clearing first keeps rows from an earlier bind from piling up when the view is bound
        // again.
        list.removeAllViews()
        val inflater = LayoutInflater.from(context)
        // A null list gives no rows, so the container stays empty.
        item.referredByItems.orEmpty().forEach { status ->
            val row = inflater.inflate(R.layout.item_list_row, list, false)
            row.findViewById<TextView>(R.id.item_list_row_author).setTextOrHide(status.authorDisplayName)
            row.findViewById<TextView>(R.id.item_list_row_text).setTextOrHide(status.plainText ?: status.text)
            row.tag = status
            list.addView(row)
        }
    }
}
