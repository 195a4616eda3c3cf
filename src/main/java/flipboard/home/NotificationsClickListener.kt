/*
 * Forwards a tap to the adapter, which opens the notifications dialog for this model.
 */
package flipboard.home

import android.view.View

class NotificationsClickListener(
        private val adapter: TabletTocPagerAdapter,
        private val model: TabletTocActivity.TabletTocViewModel
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.openNotifications(model)
    }
}
