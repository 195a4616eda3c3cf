package flipboard.gui.notifications

/**
 * Pulling a notifications list reloads the notifications.
 */
internal class EmptySearchResult(private val owner: NotificationsView) : () -> Unit {
    override fun invoke() {
        owner.refreshSection()
    }
}
