/*
 * A deferred action, posted to the main thread by NotificationsListView, that opens one feed item
 * within a given section through handleLayoutItemClick, using the list view's activity when it
 * runs.
 */
package flipboard.gui.notifications

import flipboard.gui.section.handleLayoutItemClick
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.service.Section

internal class OpenItemAction(private val view: NotificationsListView,
                              private val item: ValidItem<FeedItem>,
                              private val section: Section) : Function0<Unit> {
    override fun invoke() {
        handleLayoutItemClick(item, section, 0, view.activity, false, null, "notification_list")
    }
}
