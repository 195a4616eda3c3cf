package flipboard.gui.section

import android.view.View
import flipboard.flip.FlipView

/**
 * The scrubber's right label goes to the last page loaded.
 */
internal class RightLabelClickListener(private val presenter: SectionPresenter, private val pager: FlipView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val lastPage = (presenter.adapter?.count ?: 0) - 1
        if (lastPage >= 0) {
            pager.scrollToPage(lastPage, true)
        }
    }
}
