package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.Section
import flipboard.toolbox.rx.ObserverAdapter
import io.reactivex.Observable

class ShareConfirmListener(
	private val activity: FlipboardActivity,
	private val section: Section, private val observable: Observable<out Any>
) : DialogFragmentListenerAdapter() {

	/**
	 * On the positive button, the given observable is handed an ObserverAdapter; nothing here reads its result.
	 */
	override fun onPositiveButtonClicked(dialog: android.support.v4.app.DialogFragment) {
		observable.subscribe(ObserverAdapter<Any>())
	}
}
