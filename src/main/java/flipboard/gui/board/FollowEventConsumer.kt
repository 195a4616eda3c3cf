package flipboard.gui.board

import flipboard.service.FlipboardManager
import flipboard.service.User
import io.reactivex.functions.Consumer

/**
 * Only FOLLOWING_CHANGED updates the "follow" metric. All other user events are ignored.
 */
internal class FollowEventConsumer(private val profileView: ProfilePageView) : Consumer<User.UserEvent> {
    override fun accept(event: User.UserEvent) {
        if (event.message == User.Message.FOLLOWING_CHANGED) {
            // Shows one less than the section count, so 5 sections display 4.
            profileView.metricBar.setMetric("follow",
                                        FlipboardManager.instance.user.size - 1)
        }
    }
}
