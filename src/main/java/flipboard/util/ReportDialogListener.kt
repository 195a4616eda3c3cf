package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.Section

class ReportDialogListener(
	private val activity: FlipboardActivity,
	private val url: String, private val section: Section, private val title: String?
) : DialogFragmentListenerAdapter() {

	/**
	 * Reporting runs only from onPositiveButtonClicked; no other dialog callback is overridden here.
	 */
	override fun onPositiveButtonClicked(dialog: android.support.v4.app.DialogFragment) {
		SocialActions.Reporter.reportAuthorOf(url, section, activity, title)
	}
}
