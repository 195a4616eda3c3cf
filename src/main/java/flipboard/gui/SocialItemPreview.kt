package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.app.R
import flipboard.model.FeedItem

/** The item a social card is about, shown above its comments: its title and where it is from. */
class SocialItemPreview(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView: TextView by bindViewProperty(R.id.social_item_preview_title)
    private val sourceView: TextView by bindViewProperty(R.id.social_item_preview_source)

    fun bindItem(item: FeedItem) {
        val primary = item.primaryItem
        titleView.text = primary.title ?: primary.sourceURL
        sourceView.text = primary.sourceDomain ?: primary.authorDisplayName
    }
}
