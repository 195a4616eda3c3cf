package flipboard.gui.section

import flipboard.flip.FlipView

/**
 * Shows the page the user scrubbed to.
 */
internal class ScrubberAdapter(private val pager: FlipView) : SectionScrubber.ScrubberListener {
    override fun onScrubbed(page: Int) {
        pager.scrollToPage(page, false)
    }
}
