/*
 * Forwards any click on its view to the pager adapter's openSearch.
 */
package flipboard.home

import android.view.View

class SearchClickListener(private val adapter: TabletTocPagerAdapter) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.openSearch()
    }
}
