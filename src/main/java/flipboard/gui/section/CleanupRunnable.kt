/*
 * An Rx action that hides the action sheet's loading indicator, then adds topic undo rows and a
 * mute-domain row for the item to the sheet.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.util.ActionSheet
import kotlin.jvm.internal.Ref

internal class CleanupRunnable(
    private val callback: ActionSheet,
    private val activity: FlipboardActivity,
    private val item: FeedItem,
    private val set: MutableSet<FeedSectionLink>,
    private val list: List<FeedSectionLink>,
    private val flag: Ref.BooleanRef
) : io.reactivex.functions.Action {
    override fun run() {
        callback.setLoadingVisible(false)
        FeedItemMenus.addTopicUndoRowsForItem(activity, callback, item, set, list)
        // The mute row's toggle result is stored in the shared flag reference.
        FeedItemMenus.addMuteDomainRow(activity, callback, item) { muted: Boolean -> flag.element = muted }
    }
}
