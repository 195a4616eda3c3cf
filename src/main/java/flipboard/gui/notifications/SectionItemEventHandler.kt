/*
 * Applies filtered item events to the notifications view. A non-refresh fetch start shows loading,
 * a fetch end reports the loaded items and rebinds, and any other event rebinds and clears
 * loading.
 */
package flipboard.gui.notifications

import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class SectionItemEventHandler(val section: Section, val owner: NotificationsView) : Consumer<Section.SectionItemEvent> {
    override fun accept(event: Section.SectionItemEvent?) {
        when (event) {
            is Section.SectionItemEvent.FetchTriggered ->
                if (!event.isRefresh) {
                    owner.adapter.setLoading(true)
                }
            is Section.SectionItemEvent.FetchEnded -> {
                val items = section.items
                // Non-empty items are reported to the manager and the unread count is reset to 0,
                // then bound with refreshed true. An empty result binds with false.
                val willRefresh = if (items.isNotEmpty()) {
                    FlipboardManager.instance.onNotificationsLoaded(section, items)
                    FlipboardManager.instance.user.setUnreadCount(0)
                    true
                } else false
                owner.bindItems(section, willRefresh)
                owner.adapter.setLoading(false)
            }
            else -> {
                owner.bindItems(section, false)
                owner.adapter.setLoading(false)
            }
        }
    }
}
