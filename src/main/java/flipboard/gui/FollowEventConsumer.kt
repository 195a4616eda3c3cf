/*
 * Reacts to account user events for a FollowButton, only when the event's section has the same
 * remote id as the button's section. A failed sync shows a generic error on the button's activity.
 * Any other message refreshes the follow display from the section's isFollowing, unless a
 * followCallback is set.
 */
package flipboard.gui

import flipboard.app.R
import flipboard.service.Account2
import flipboard.util.getActivity
import io.reactivex.functions.Consumer

internal class FollowEventConsumer(private val button: FollowButton) : Consumer<Account2.UserEvent> {

    override fun accept(userEvent: Account2.UserEvent) {
        val section = userEvent.section
        if (section != null) {
            val remoteId = section.remoteId
            val eventBoundSection = button.section
            // Compared with == true because button.section may be null, in which case the event is
            // ignored.
            if (eventBoundSection?.isSameRemoteId(remoteId) == true) {
                if (userEvent.message == Account2.Message.SYNC_FAILED) {
                    MessageHelper.showError(button.getActivity(),
                            button.resources.getString(R.string.generic_social_error_message_generic))
                } else if (button.followCallback == null) {
                    button.showFollowingState(button.followingButtonFlipperView, section.isFollowing)

                }
            }
        }
    }
}
