package flipboard.gui.notifications

import android.support.v4.view.ViewPager

/**
 * Keeps the selected tab in the model, so it survives recreation.
 */
internal class NotificationsPageChangeListener(private val model: NotificationsView.NotificationsViewModel) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        model.currentTab = position
    }
}
