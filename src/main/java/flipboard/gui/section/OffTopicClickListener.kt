/*
 * Confirm handler for the off-topic report sheet. It logs a show-less event with the chosen report
 * titles and sends one flag request per selected report on the IO scheduler. It posts an off-topic
 * item action when anything was chosen, then closes the sheet. The selection set is read only at
 * click time, so every toggle made before the tap counts.
 */
package flipboard.gui.section

import android.view.View
import flipboard.toolbox.rx.ObserverAdapter as ReportResponseObserver
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ActionSheet

internal class OffTopicClickListener(private val sheet: ActionSheet,
                            private val items: List<*>,
                            private val activity: FlipboardActivity,
                            private val selectedReports : Set<FeedItemMenus.Reportable>,
                            private val feedItem: FeedItem,
                            private val section: Section,
                            private val label: String?)
    : View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // Titles are joined with commas; for example, reports titled A and B give "A,B".
        val reply = selectedReports.map { it.title }.joinToString(",")
        FeedItemMenus.logShowLessEvent(feedItem, section, selectedReports.isNotEmpty(), "off_topic", reply, label)
        selectedReports.forEach {
            // Community sections flag the item as reportGroupPost and all other sections as
            // offtopic, with each report's remoteId as the reason.
            val type = if (section.isCommunity) "reportGroupPost" else "offtopic"
            FlipboardManager.instance.flapClient.service.flagItem(feedItem.socialId, it.remoteId, feedItem.sourceURL, type)
                    .subscribeOnIo()
                    .subscribe(ReportResponseObserver())
        }
        // With nothing selected, the event is still logged with its selected flag false and the
        // sheet still closes, but no flag request or item action is sent.
        if (selectedReports.isNotEmpty()) {
            FlipboardManager.instance.user.itemActions.post(Account2.ItemActionEvent(Account2.ItemActionMessage.OFF_TOPIC, feedItem))
        }
        sheet.dismiss()
    }
}
