/*
 * Handles the confirm click of a not-interested action sheet. It removes the chosen links from a
 * board, unfollows the chosen sections, and sends negative preferences for the chosen topics and
 * the item's source domain. It then logs show-less events, optionally mutes the domain, posts a
 * disinterest event and dismisses the sheet. The board id, board version and mute flag arrive as
 * shared references, so their values are read only at click time. Network requests are subscribed
 * on the IO scheduler, and their results go to an EventObserver.
 */
package flipboard.gui.section

import android.view.View
import app.ui.subscribeOnIo
import app.util.events.EventObserver
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.Account2
import flipboard.util.ActionSheet
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class NotInterestedClickListener(
    private val dialog: ActionSheet,
    private val boardIdRef: Ref.ObjectRef<String?>,
    private val boardVersionRef: Ref.IntRef,
    private val sectionLinksToRemove: Set<FeedSectionLink>,
    private val sectionsToUnfollow: Set<Section>,
    private val navFrom: String,
    private val topicLinks: Set<FeedSectionLink>,
    private val section: Section,
    private val item: FeedItem,
    private val muteDomain: Ref.BooleanRef
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Remove links from the board
        val sourceBoardId = boardIdRef.element
        // Board edits run only when a board id is known and the version is not -1, and an empty
        // removal list sends no request.
        if (boardVersionRef.element != -1 && sourceBoardId != null) {
            val linksToRemove = sectionLinksToRemove.map { it.remoteid }
            if (linksToRemove.isNotEmpty()) {
                FlipboardManager.instance.flapClient.api
                    .updateBoardAddAndRemoveSections(sourceBoardId, null, linksToRemove, boardVersionRef.element)
                    .subscribeOnIo()
                    .subscribe(EventObserver())
            }
        }

        // Unfollow
        for (sectionToUnfollow in sectionsToUnfollow) {
            FlipboardManager.instance.user.updateFollow(sectionToUnfollow, true, navFrom, sectionToUnfollow.adMetrics?.unfollow, null)
        }

        // Prevent from showing specific sections
        topicLinks.forEach {
            FlipboardManager.instance.flapClient.api.negativePreferences(
                "topic", it.remoteid, section.remoteId,
                System.currentTimeMillis(), false
            )
                .subscribeOnIo()
                .subscribe(EventObserver())
        }
        // Log with the joined topic links
        val sections = topicLinks.joinToString(",")
        // The boolean tells the log whether any topic was chosen; with no topics, the joined
        // string is empty.
        FeedItemMenus.logShowLessEvent(item, section, topicLinks.isNotEmpty(), "not_interesting", sections, navFrom)
        if (muteDomain.element) {
            FeedItemMenus.logShowLessEvent(item, section, true, "mute_domain", null, navFrom)
            FlipboardManager.instance.user.muteDomain(item.sourceDomain)
        }

        // Prevent from showing specific sources
        FlipboardManager.instance.flapClient.api.negativePreferences(
            "url", item.sourceDomain, section.remoteId,
            System.currentTimeMillis(), false)
            .subscribeOn(Schedulers.io())
            .subscribe(EventObserver())

        // Remove from view immediately
        FlipboardManager.instance.user.itemActions
            .post(Account2.ItemActionEvent(Account2.ItemActionMessage.DISINTEREST, item))

        // disappear immediately
        dialog.dismiss()
    }
}
