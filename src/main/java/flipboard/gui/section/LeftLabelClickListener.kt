package flipboard.gui.section

import android.view.View
import flipboard.flip.FlipView

/**
 * The scrubber's left label goes back to the first page.
 */
internal class LeftLabelClickListener(private val pager: FlipView) : View.OnClickListener {
    override fun onClick(v: View?) {
        pager.scrollToPage(0, true)
    }
}
