/*
 * Confirm button of a show-less sheet: logs the choice with the mute flag, and when that flag is
 * set mutes the item's source domain for the user, sends it to the server as a "url" negative
 * preference and posts a disinterest action for the item; the sheet then closes.
 */
package flipboard.gui.section

import android.view.View
import app.util.events.EventObserver
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.Account2
import flipboard.util.ActionSheet
import kotlin.jvm.internal.Ref

/**
 * Confirm of the show-less sheet that offers only the source domain: mutes the domain when its
 * row is selected, hides the item and closes the sheet.
 */
internal class MuteDomainConfirmClickListener(
    private val sheet: ActionSheet,
    private val muteDomain: Ref.BooleanRef,
    private val reason: CharSequence?,
    private val activity: FlipboardActivity,
    private val item: FeedItem,
    private val section: Section,
    private val navFrom: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        FeedItemMenus.logShowLessEvent(item, section, muteDomain.element, "mute_domain", null, navFrom)
        // muteDomain is a shared BooleanRef, so its element is read at tap time, after any
        // toggling of the row.
        if (muteDomain.element) {
            FlipboardManager.instance.user.muteDomain(item.sourceDomain)
            FlipboardManager.instance.flapClient.api.negativePreferences(
                "url", item.sourceDomain, section.remoteId,
                System.currentTimeMillis(), false)
                .subscribeOnIo()
                .subscribe(EventObserver())
            FlipboardManager.instance.user.itemActions
                .post(Account2.ItemActionEvent(Account2.ItemActionMessage.DISINTEREST, item))
        }
        // Dismissed whether or not the domain was muted.
        sheet.dismiss()
    }
}
