package flipboard.gui.board

import flipboard.service.FlipboardManager
import flipboard.service.FollowingChangedEvent
import flipboard.service.UserStateEvent
import io.reactivex.functions.Consumer

/**
 * Only FollowingChangedEvent updates the "follow" metric. All other user state events are ignored.
 */
internal class FollowEventConsumer(private val profileView: ProfilePageView) : Consumer<UserStateEvent> {
    override fun accept(event: UserStateEvent) {
        if (event is FollowingChangedEvent) {
            // Shows one less than the section count, so 5 sections display 4.
            profileView.metricBar.setMetric("follow",
                                        FlipboardManager.instance.sections.size - 1)
        }
    }
}
