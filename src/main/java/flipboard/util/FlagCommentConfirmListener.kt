package flipboard.util

import android.view.View
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.service.Section

class FlagCommentConfirmListener(private val commentary: Commentary, private val section: Section, private val item: FeedItem, private val view: View, private val listener: SocialActions.OnFlagCommentListener) : DialogFragmentListenerAdapter() {

    /**
     * The report is sent when the dialog's onPositiveButtonClicked callback fires, and the listener hears of it
     * only afterwards.
     */
    override fun onPositiveButtonClicked(dialog: android.support.v4.app.DialogFragment) {
        SocialActions.reportComment(commentary, section, item, view)
        listener.onFlagComment()
    }
}
