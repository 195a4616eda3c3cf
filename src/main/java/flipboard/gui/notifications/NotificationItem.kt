package flipboard.gui.notifications

import flipboard.model.FeedItem

/**
 * A row of a notifications list. type is the row's view type: 0 a notification, 1 a header, 2 the
 * loading row, 3 the "shared with you" footer, 4 the offline row.
 */
class NotificationItem(val type: Int, val serverItem: FeedItem? = null, val title: String? = null) {

    /**
     * The notification of a type 0 row.
     */
    val feedItem: FeedItem
        get() = serverItem ?: throw IllegalStateException("Row of type $type has no notification")

    companion object {
        @JvmStatic
        fun fromItem(item: FeedItem): NotificationItem = NotificationItem(0, item)

        @JvmStatic
        fun headerRow(title: String): NotificationItem = NotificationItem(1, title = title)

        @JvmStatic
        fun loadingRow(): NotificationItem = NotificationItem(2)

        @JvmStatic
        fun footerRow(): NotificationItem = NotificationItem(3)

        @JvmStatic
        fun offlineRow(): NotificationItem = NotificationItem(4)
    }
}

typealias NotificationRow = NotificationItem
