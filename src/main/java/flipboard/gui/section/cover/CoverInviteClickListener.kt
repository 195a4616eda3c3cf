package flipboard.gui.section.cover

import android.view.View

/**
 * The cover's "invite contributors" button: shares an invite link to the magazine by email.
 */
internal class CoverInviteClickListener(private val cover: SectionCover) : View.OnClickListener {
    override fun onClick(v: View?) {
        cover.share()
    }
}
