package flipboard.gui.section.cover

import android.view.View
import flipboard.util.IntentFactory

/**
 * The cover's info text: opens the page the cover image came from.
 */
internal class SourceLinkClickListener(private val sourceUri: String, private val cover: SectionCover) : View.OnClickListener {
    override fun onClick(v: View?) {
        IntentFactory.openUrl(cover.context, null, sourceUri, "magazine_cover")
    }
}
