/*
 * Click listener that shows its fixed page in the given BottomNavUi.
 */
package flipboard.gui

import android.view.View

internal class PageClickListener(private val pager: BottomNavUi, private val page: BottomNavUi.Page) : View.OnClickListener {
    override fun onClick(v: View?) {
        pager.showPage(page)
    }
}
