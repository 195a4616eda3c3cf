package flipboard.home

import android.view.View
import flipboard.gui.personal.TocView

class RefreshClickListener(private val tocView: TocView) : View.OnClickListener {

    /**
     * Marks every section stale and refreshes the visible ones.
     */
    override fun onClick(view: View) {
        tocView.refreshSections()
    }
}
