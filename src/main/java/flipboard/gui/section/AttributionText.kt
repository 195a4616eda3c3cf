package flipboard.gui.section

import android.content.Context
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The author line of an item, as [AvatarLoader.buildAttribution] builds it.
 */
fun createAuthorText(
    context: Context, section: Section?, item: FeedItem?, color: Int,
    showSource: Boolean, showTime: Boolean, showAuthor: Boolean
): CharSequence? = AvatarLoader.buildAttribution(context, section, item, color, showSource, showTime, showAuthor)
