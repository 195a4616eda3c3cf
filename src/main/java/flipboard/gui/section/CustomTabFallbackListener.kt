package flipboard.gui.section

import android.content.Context
import android.net.Uri
import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.ValidItem
import flipboard.service.Section
import flipboard.util.CustomTabsHelper

internal class CustomTabFallbackListener(
    private val item: PostItem<FeedItem>,
    private val section: Section,
    private val position: Int,
    private val activity: FlipboardActivity,
    private val showFlag: Boolean,
    private val view: View?,
    private val url: String
) : CustomTabsHelper.CustomTabFallback {
    /**
     * The given uri is ignored, and the stored url is handled as an item click instead. item must
     * be a ValidItem<FeedItem> or the cast throws.
     */
    override fun openUri(context: Context, uri: Uri) {
        handleItemClick(
            item as ValidItem<FeedItem>,
            section,
            position,
            activity,
            showFlag,
            view,
            url
        )
    }
}
