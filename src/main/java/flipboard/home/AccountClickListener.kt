package flipboard.home

import android.view.View

class AccountClickListener(private val adapter: TabletTocPagerAdapter) : View.OnClickListener {

    /**
     * The account header of the contents page opens the profile dialog.
     */
    override fun onClick(view: View) {
        adapter.openProfile()
    }
}
