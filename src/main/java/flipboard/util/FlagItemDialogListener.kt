/*
 * Flags a feed item with the server when the user confirms the dialog, and reports dismissal or
 * cancellation through onDismissed. On confirm it may hide the item locally, posts a FLAGGED_ITEM
 * event, sends the flag request on the io scheduler, and calls onFlagged right away without
 * waiting for the reply.
 */
package flipboard.util

import android.view.View
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.FeedItem
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolbox.rx.ObserverAdapter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class FlagItemDialogListener(
	private val removeItem: Boolean, private val item: FeedItem,
	private val section: Section, private val reportReason: String?,
	private val onFlagged: View.OnClickListener?,
	private val onDismissed: View.OnClickListener?
) : DialogFragmentListenerAdapter() {

	override fun onDismissed(dialog: android.support.v4.app.DialogFragment) {
		onDismissed?.onClick(null)
	}

	override fun onCancelled(dialog: android.support.v4.app.DialogFragment) {
		onDismissed?.onClick(null)
	}

	@Throws(Exception::class)
	override fun onPositiveButtonClicked(dialog: android.support.v4.app.DialogFragment) {
		if (removeItem) {
			FlipboardManager.instance.user.hideItem(item)
		}
		FlipboardManager.instance.user.itemActions.post(
			Account2.ItemActionEvent(Account2.ItemActionMessage.FLAGGED_ITEM, item))
		// The item's own report section id takes precedence; section.remoteId is the fallback.
		var sectionId: String? = item.sectionIdToReportWhenFlagged
		if (sectionId == null) {
			sectionId = section.remoteId
		}
		val socialId = item.socialId
		val observable: Observable<FlipboardBaseResponse> = if (item.isSectionCover) {
			FlipboardManager.instance.flapClient.service.flagMagazine(sectionId, reportReason)
		} else {
			// Group sections always send "reportGroupPost", overriding reportReason.
			val reason = if (section.isGroupSection()) {
				"reportGroupPost"
			} else {
				this@FlagItemDialogListener.reportReason
			}
			FlipboardManager.instance.flapClient.service.flagItem(socialId, sectionId, item.sourceURL, reason)
		}
		// The reply is only logged by the two consumers keyed by socialId; nothing else here
		// reacts to it.
		observable
			.subscribeOn(Schedulers.io())
			.doOnNext(FlagItemResultConsumer(socialId))
			.doOnError(FlagItemErrorConsumer(socialId))
			.subscribe(ObserverAdapter<FlipboardBaseResponse>())
		onFlagged?.onClick(null)
	}
}
