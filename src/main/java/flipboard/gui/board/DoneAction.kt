/*
 * Runs on the main thread after a successful title or description edit. It saves the magazine to
 * the user, ends editing, shows a success toast and refreshes the section.
 */
package flipboard.gui.board

import flipboard.app.R
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager

internal class DoneAction(private val owner: EditTitleObserver) : () -> Unit {
    override fun invoke() {
        FlipboardManager.instance.user.updateMagazine(owner.magazine)
        owner.finishEditing()
        owner.activity.toaster.showSuccess(owner.activity.getString(R.string.done_button))
        FeedUpdater.refreshSection(owner.section, true)
    }
}
