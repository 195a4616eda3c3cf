/*
 * Completes an invite acceptance for a section. It syncs and refreshes the user when someone is
 * logged in, and clears the user's pending state in every case. It then reports success to the
 * optional callback: at once if the section is ready, or through SectionEndObserver after a forced
 * refresh ends.
 */
package flipboard.gui.section

import flipboard.model.flapresponse.AcceptInviteResponse
import flipboard.service.FeedUpdater as FlipboardFeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * callback is public so that SectionEndObserver can invoke it once the refresh finishes.
 */
internal class InviteAcceptHandler(private val section: Section,
                          val callback: ((Boolean) -> Unit)?)
    : io.reactivex.functions.Consumer<AcceptInviteResponse> {
    override fun accept(it: AcceptInviteResponse) {
        if (FlipboardManager.instance.isLoggedIn) {
            FlipboardManager.instance.syncUser()
            FlipboardManager.instance.user.refresh()
        }
        FlipboardManager.instance.user.clearPending()
        if (!section.isReady) {
            // The observer is registered before the refresh starts, so it is already listening
            // when the section posts its messages.
            section.addObserver(SectionEndObserver(this))
            FlipboardFeedUpdater.refreshSection(section, true)
        } else {
            callback?.invoke(true)
        }
    }
}
