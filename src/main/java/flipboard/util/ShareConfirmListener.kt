package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.Section
import flipboard.toolbox.rx.ObserverAdapter

class ShareConfirmListener(
	private val activity: FlipboardActivity,
	private val section: Section, private val observable: e.b.p<*>
) : DialogFragmentListenerAdapter() {

	/**
	 * On pause, the given observable is handed an ObserverAdapter; nothing here reads its result.
	 */
	override fun onPaused(dialog: android.support.v4.app.i_2) {
		observable.a(ObserverAdapter<Any>())
	}
}
