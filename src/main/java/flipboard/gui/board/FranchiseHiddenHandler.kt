/*
 * A tap callback for an action-sheet row that hides a franchise in three steps. It starts a
 * background negative-preference request, logs a show-less event with the franchise id and posts a
 * DISINTEREST event for the item. These steps run in that order on each tap, and the last two do
 * not wait for the request.
 */
package flipboard.gui.board

import flipboard.toolbox.rx.ObserverAdapter as EmptyObserver
import app.ui.subscribeOnIo
import app.util.events.EventBus
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.FeedItemMenus
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.util.ActionListItemViewHolder

/**
 * Hides a franchise from the section: the franchise's link is sent as a negative preference, the
 * choice is logged and the item leaves the feed at once.
 */
internal class FranchiseHiddenHandler(
        private val item: FeedItem,
        private val activity: FlipboardActivity,
        private val section: Section,
        private val navFrom: String,
        private val featureSectionLink: FeedSectionLink
) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        // The current time is sent as the preference's timestamp. The request runs on the IO
        // scheduler, and its result goes to an ObserverAdapter that is not read here.
        FlipboardManager.instance.flapClient.client.negativePreferences(
                featureSectionLink.feedType, featureSectionLink.remoteid, section.remoteId,
                System.currentTimeMillis(), false)
                .subscribeOnIo()
                .subscribe(EmptyObserver())
        // The true flag and "hide_franchise" mark this as a franchise hide in the show-less log.
        FeedItemMenus.logShowLessEvent(item, section, true, "hide_franchise", featureSectionLink.remoteid, navFrom)
        (FlipboardManager.instance.user.itemActions as EventBus)
                .post(Account2.ItemActionEvent(Account2.ItemActionMessage.DISINTEREST, item))
    }
}
