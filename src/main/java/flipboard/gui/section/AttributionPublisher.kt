package flipboard.gui.section

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import app.ui.getColorCompat
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The publisher line of an item: where it comes from, how old it is and who wrote it. Tapping it
 * opens the author's section.
 */
class AttributionPublisher @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var inverted = false
    private var item: FeedItem? = null

    init {
        setOnClickListener(View.OnClickListener {
            item?.authorSectionLink?.let { link ->
                SectionNavigator.fromFeedSectionLink(link).openSection(context, "layout")
            }
        })
    }

    fun bind(section: Section?, item: FeedItem) {
        this.item = item
        text = AvatarLoader.buildAttribution(context, section, item, 0, true, true, true) ?: ""
        applyColor()
    }

    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
        applyColor()
    }

    private fun applyColor() {
        setTextColor(context.getColorCompat(if (inverted) R.color.white else R.color.gray_medium))
    }
}
