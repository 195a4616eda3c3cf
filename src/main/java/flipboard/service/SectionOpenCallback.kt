package flipboard.service

import android.content.Intent
import flipboard.gui.section.SectionNavigator

/**
 * Marks the intent of a section opened from a link: whether the link came from the companion
 * app ("seneca") and whether it was an internal link. The stream flag and back URL are handled by
 * the URL handler itself before the section opens, so the intent does not carry them.
 */
internal class SectionOpenCallback(
    private val openedFromSeneca: Boolean,
    @Suppress("unused") private val fromStream: Boolean,
    private val fromInternalUrl: Boolean
) : SectionNavigator.OpenCallback {
    override fun beforeOpen(intent: Intent) {
        intent.putExtra("opened_from_seneca", openedFromSeneca)
        intent.putExtra("launched_by_flipboard_activity", fromInternalUrl)
    }
}
